/*
 * Exercises the Home tab's video feed through the real main activity and the test server: the
 * related and following feeds, paging, pull-to-refresh, playback, likes, follows, comments and
 * navigation from a row. The static helpers are shared with HomeMoreJobsTest. openHome() resets
 * static feed state and builds the activity, and show() scrolls to a row, lays it out and waits
 * for the replies its playback triggers. tap() clicks a view and waits, and onServer() reads or
 * changes server state under its lock. Assertions check both what a row shows and what the server
 * logged.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Function;

import app.comments.CommentFragment;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.hashtag.ui.HashTagFragment;
import app.profile.ProfileFragment;
import stubserver.StubApiServer;
import stubserver.StubState;
import testsupport.StubServerTest;

/** The Home tab's feed and its row actions, from MainMenuActivity against the stub server. */
public class HomeJobsTest extends StubServerTest {

    /** Opens the main screen as a fresh start leaves it (app folders made, static feed state new) and shows the first row. */
    static HomeFragment openHome() {
        // feedType and followingCount are static on the activity and outlive a test, so they are
        // reset to what a fresh start has.
        MainMenuActivity.feedType = "related";
        MainMenuActivity.followingCount = null;
        // initStorage creates the app folders that the save, duet and share paths are built on.
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Waits for the first feed page, so the pager holds rows before show() lays them out.
        awaitReplies();
        HomeFragment home = (HomeFragment) activity.mainTabsFragment.pagerAdapter.getFragment(0);
        show(home, 0);
        return home;
    }

    /** Scrolls the feed to a row and lays it out; the pager then plays it and its replies arrive. */
    static View show(HomeFragment home, int position) {
        home.recyclerView.scrollToPosition(position);
        // The first layout binds the row and starts playback, which sends view, sound and details
        // calls.
        layout(home.recyclerView);
        awaitReplies();
        // Their replies rebind the row, so a second layout is needed before the views show the
        // updated values.
        layout(home.recyclerView);
        // Returns null when no view is laid out at that position.
        return home.layoutManager.findViewByPosition(position);
    }

    static void layout(View view) {
        // An exact 1080x1920 measure gives the list real bounds; an unmeasured view is zero-sized
        // and lays out no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        awaitReplies();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next activity started with this class name or action, skipping others (ads). */
    static Intent started(HomeFragment home, String classOrAction) {
        // Drains the started-activity queue in order and discards intents that don't match. A
        // match is consumed too, so a second call finds the next one.
        for (Intent i; (i = shadowOf(home.getActivity()).getNextStartedActivity()) != null; ) {
            // Matches on the action, which is how choosers are found, or on the component class
            // name. Intents without a component are compared by action only.
            if (classOrAction.equals(i.getAction()) || classOrAction.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                return i;
            }
        }
        // Reached when the queue empties without a match.
        return null;
    }

    static FragmentManager screens(HomeFragment home) {
        // Pages opened from a row (profiles, hashtags, settings, comments) go onto the activity's
        // fragment manager, not the home fragment's.
        return home.getActivity().getSupportFragmentManager();
    }

    /** Reads (or changes) the stub server's state under its lock. */
    static <T> T onServer(StubApiServer server, Function<StubState, T> read) {
        // The server answers on its own threads, so every read and write here holds the same
        // monitor the server uses.
        synchronized (server.state()) {
            return read.apply(server.state());
        }
    }

    static JsonObject lastCall(StubApiServer server, String p) {
        // Keeps the parameters of the newest logged call with that path, because reduce((a, b) ->
        // b) keeps the last match. Null means the path was never called.
        return onServer(server, s -> s.calls.stream().filter(c -> c.p().equals(p)).reduce((a, b) -> b).map(StubState.Call::params).orElse(null));
    }

    static void grantStorage() {
        // Save, duet and share check these permissions before downloading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The clickable item of the open bottom sheet labelled with the string, or null. */
    static View sheetItem(HomeFragment home, int label) {
        for (Fragment sheet : home.getChildFragmentManager().getFragments()) {
            if (sheet instanceof BottomSheetFragment) {
                // The sheet's list must be laid out before it has child rows to search.
                RecyclerView list = sheet.getView().findViewById(R.id.recyler_view);
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Matches an item by its shown label against the string resource, so it works
                    // whatever order the sheet lists its items in.
                    if (text(list.getChildAt(i), R.id.txt_item).equals(home.getString(label))) {
                        return list.getChildAt(i).findViewById(R.id.bottom_sheet_item);
                    }
                }
            }
        }
        return null;
    }

    /** Sends touch events, given as (action, x) pairs, 25 ms apart. */
    static void touch(View view, int... actionsAndXs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actionsAndXs.length; i += 2) {
            // i steps by 2 per pair, so the pairs are stamped 50 ms apart: four pairs land at t,
            // t+50, t+100 and t+150. y is always 500.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25L * i, actionsAndXs[i], actionsAndXs[i + 1], 500, 0));
        }
        awaitReplies();
    }

    @Test
    public void feedShowsRelatedVideosPagesAtTheLastRowAndRefreshesOnPull() throws Exception {
        HomeFragment home = openHome();
        // The first page is requested with the related type that openHome() set.
        assertEquals("related", lastCall(server, "viewAllVideos").get("type").getAsString());
        assertEquals(5, home.feedAdapter.getItemCount());
        // show() returns the row view, so the description is read as that row's view shows it.
        assertEquals("Duet with asha #dance #duet", text(show(home, 0), R.id.Description_txt));

        // The older created time sorts this video after the seeded ones, so it arrives as the next
        // page.
        StubState.Video old = new StubState.Video(); // the next page: one video older than the rest
        old.id = "7";
        old.fbId = "103";
        old.description = "Old clip";
        old.created = "2000-01-01 00:00:00";
        onServer(server, s -> s.videos.put(old.id, old));
        show(home, 4);
        // Showing the last row (index 4) asks for the next page from offset 5, the number of rows
        // already loaded.
        assertEquals("5", lastCall(server, "viewAllVideos").get("offset").getAsString());
        assertEquals(6, home.recyclerView.getAdapter().getItemCount());
        assertEquals("Old clip", home.videoList.get(5).video_description);

        onServer(server, s -> s.videos.remove("6"));
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it.
        // Calling it runs the same reload a pull would.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(home.swipeRefresh)).onRefresh();
        awaitReplies();
        // After video 6 is removed, the refresh replaces the list rather than appending to it:
        // five rows again with a different first row.
        assertEquals(5, home.feedAdapter.getItemCount());
        assertEquals("Evening at the ghat #travel", text(show(home, 0), R.id.Description_txt));
    }

    @Test
    public void pagingPastAnAdRowAsksFromTheNumberOfVideosShown() {
        onServer(server, s -> s.videos.put("7", clip("7", "2001-02-01 00:00:00")));
        onServer(server, s -> s.videos.put("8", clip("8", "2001-01-01 00:00:00")));
        HomeFragment home = openHome();
        assertEquals(8, home.feedAdapter.getItemCount()); // seven videos and an ad row before the sixth

        onServer(server, s -> s.videos.put("9", clip("9", "2000-01-01 00:00:00")));
        show(home, 7);
        // The offset counts videos, not adapter rows: 8 rows minus 1 ad row gives 7.
        assertEquals("7", lastCall(server, "viewAllVideos").get("offset").getAsString());
        // videoList holds an entry for the ad row too, so the first video of the new page lands at
        // index 8.
        assertEquals("Clip 9", home.videoList.get(8).video_description);
    }

    static StubState.Video clip(String id, String created) {
        StubState.Video v = new StubState.Video();
        v.id = id;
        v.fbId = "103";
        v.description = "Clip " + id;
        v.created = created;
        return v;
    }

    @Test
    public void followingTabShowsTheFollowedCreatorsVideos() {
        login("102");
        HomeFragment home = openHome();
        // likeText switches the feed to the following type and reloads it.
        home.likeText.performClick();
        awaitReplies();
        assertEquals("following", lastCall(server, "viewAllVideos").get("type").getAsString());
        assertEquals(2, home.feedAdapter.getItemCount());
        assertEquals("meera", text(show(home, 0), R.id.username));
    }

    @Test
    public void shownItemPlaysCountsAViewLoadsDetailsAndLinksHashtags() {
        login("101");
        HomeFragment home = openHome();
        View row = show(home, 0);
        // A single player instance is attached to whichever row is shown.
        assertSame(home.player, ((PlayerView) row.findViewById(R.id.promotionalFeedPlayerView)).getPlayer());
        assertTrue(home.player.getPlayWhenReady());
        // Showing the row makes the server count one view for video 6.
        assertEquals(34, (int) onServer(server, s -> s.videos.get("6").view));
        assertEquals("6", lastCall(server, "soundsDetails").get("id").getAsString());
        assertEquals("ravi", text(row, R.id.username));
        assertEquals("Morning Beat", text(row, R.id.tv_SoundName));

        TextView description = row.findViewById(R.id.Description_txt);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        awaitReplies();
        Fragment page = screens(home).findFragmentById(R.id.container);
        assertTrue(page instanceof HashTagFragment);
        assertEquals("dance", page.getArguments().getString("tag"));
    }

    @Test
    public void likeButtonLikesAfterItsAnimationAndUnlikesAndDoubleTapLikes() {
        login("103");
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.like_container);
        // Each tap toggles both the server's like and the count the row shows. tap() waits for
        // replies, so the request has gone out by the time of the check.
        assertEquals("true 2", liked(home));
        tap(show(home, 0), R.id.like_container);
        assertEquals("false 1", liked(home));
        // Two DOWN/UP pairs at the same x count as a double tap, which likes the video again after
        // the unlike.
        touch(show(home, 0).findViewById(R.id.promotionalFeedPlayerView),
                MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300, MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300);
        assertEquals("true 2", liked(home));
    }

    @Test
    public void likeOnARowViewReusedForAnotherVideoLikesThatVideo() {
        login("103");
        HomeFragment home = openHome();
        View row = show(home, 0);
        tap(row, R.id.like_container);
        // The same view object is now bound to index 3, so the like must use the row's current
        // binding, not the one from its first bind.
        assertSame(row, show(home, 3)); // the row view is bound to the fourth video now
        tap(row, R.id.like_container);
        String fourth = home.videoList.get(3).video_id;
        assertEquals("true true", onServer(server, s -> s.liked("6", "103") + " " + s.liked(fourth, "103")));
    }

    /** Whether meera likes video 6 on the server, and the like count its row shows. */
    String liked(HomeFragment home) {
        String shown = text(show(home, 0), R.id.likedcnt);
        // Joining both values into one string lets a single assertion check the server and the row
        // together.
        return onServer(server, s -> s.liked("6", "103")) + " " + shown;
    }

    @Test
    public void followButtonFollowsTheCreator() {
        login("103");
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.follow_button);
        assertTrue(onServer(server, s -> s.isFollowing("103", "102")));
        ImageView button = show(home, 0).findViewById(R.id.follow_button);
        // The icon switches to the following drawable once the server accepts the follow.
        assertEquals(R.drawable.following, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commentIconOpensTheVideosCommentSheet() {
        login("101");
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.commentContainer);
        Fragment sheet = screens(home).findFragmentById(R.id.MainMenuComment);
        assertTrue(sheet instanceof CommentFragment);
        // The comment sheet is opened with the creator's id (102), and the comments are requested
        // for video 6.
        assertEquals("102", sheet.getArguments().getString("user_id"));
        assertEquals("6", lastCall(server, "showVideoComments").get("video_id").getAsString());
    }

    @Test
    public void commentPostedOnTheLastRowCountsOnThatRow() {
        login("101");
        HomeFragment home = openHome();
        tap(show(home, 4), R.id.commentContainer);
        CommentFragment sheet = (CommentFragment) screens(home).findFragmentById(R.id.MainMenuComment);
        sheet.commentInput.setText("Nice");
        sheet.sendButton.performClick();
        awaitReplies();
        // The new count reaches the row only on a rebind, so the list is laid out again.
        layout(home.recyclerView);
        assertEquals("3", text(home.layoutManager.findViewByPosition(4), R.id.commentcnt));
    }

    @Test
    public void flingOpensTheCreatorsProfileAndTappingOwnAvatarTheProfileTab() {
        login("101");
        HomeFragment home = openHome();
        // A horizontal swipe from x 800 to 400 with y fixed is read as a fling, which opens the
        // creator's profile page.
        touch(show(home, 0).findViewById(R.id.promotionalFeedPlayerView),
                MotionEvent.ACTION_DOWN, 800, MotionEvent.ACTION_MOVE, 600, MotionEvent.ACTION_UP, 400);
        Fragment page = screens(home).findFragmentById(R.id.container);
        assertTrue(page instanceof ProfileFragment);
        assertEquals("102", page.getArguments().getString("user_id"));

        // Back pops the profile page.
        home.getActivity().onBackPressed();
        // Row 4's avatar belongs to user 101's own video, so tapping it switches to the profile
        // tab instead of opening a page.
        tap(show(home, 4), R.id.profile_image);
        assertEquals(4, MainTabsFragment.tabLayout.getSelectedTabPosition());
    }
}
