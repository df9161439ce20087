/*
 * Robolectric tests of the people screens reached from MainMenuActivity, run against the stub
 * server. They cover the own Profile tab, another user's profile opened from a deep link, fans
 * lists with follow-back and remove, the likers sheet of a liked video, and the find-friends
 * screen with its search. Each test signs in through login, opens a screen, taps views found by id
 * and calls awaitReplies, then checks both the views and the follow graph in server.state(). Later
 * tests take the server offline, stop a screen mid-request or refuse a reload, and check that
 * loading ends and the right screen remains.
 */
package app.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.findFriends.FindFriendsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.common.VideoApiHelper;
import app.fragment.MainTabsFragment;
import app.friends.FindFriendsFragment;
import app.friends.FindFriendsItemFragment;
import app.friends.FriendsPagerAdapter;
import app.likes.LikesDialogFragment;
import app.profile.ProfileFragment;
import app.profile.ProfileFragment2;
import testsupport.StubServerTest;

/** Other profiles, follower lists, likers, find friends. */
public class PeopleJobsTest extends StubServerTest {

    private MainMenuActivity main;

    /** Asha (101) signs in and opens her Profile tab. */
    private ProfileFragment2 openOwnProfile() {
        login("101");
        main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Idles the main looper so that the tabs exist before tab 4 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        awaitReplies();
        // Tab index 4 is the Profile tab, and the pager adapter returns its fragment under the
        // same index.
        return (ProfileFragment2) main.mainTabsFragment.pagerAdapter.getFragment(4);
    }

    /** Asha opens a profile link of another user (?userid=). */
    private ProfileFragment openProfileLink(String userId) {
        login("101");
        // A "deeplink" click type with click_value makes MainMenuActivity open that user's profile
        // in its container.
        Intent link = new Intent().putExtra("click_type", "deeplink").putExtra("click_value", userId);
        main = Robolectric.buildActivity(MainMenuActivity.class, link).setup().get();
        awaitReplies();
        return (ProfileFragment) shown();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(RecyclerView list, int i) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1080 by 1920 layout then creates
        // the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private boolean follows(String a, String b) {
        synchronized (server.state()) {
            // isFollowing(a, b) reads a as the follower of b, as the checks below use it.
            return server.state().isFollowing(a, b);
        }
    }

    @Test
    public void anotherUsersProfileShowsItsVideosAndFollows() {
        ProfileFragment profile = openProfileLink("103");
        assertEquals("meera", profile.usernameText.getText().toString());
        assertEquals(1, ((RecyclerView) profile.rootView.findViewById(R.id.videos_rv)).getAdapter().getItemCount());
        profile.followButton.performClick();
        awaitReplies();
        assertTrue(follows("101", "103"));
        assertEquals(main.getString(R.string.unfollow), profile.followButton.getText().toString());
        // Meera's fan count rises to 2 with Asha's follow.
        assertEquals("2", profile.fansCount.getText().toString());
    }

    @Test
    public void fansListFollowsBackAndRemovesTheRightFanWhileFiltered() {
        openOwnProfile().root.findViewById(R.id.fans_layout_user_profile_frag).performClick();
        awaitReplies();
        SearchFragment screen = (SearchFragment) shown();
        // Advances the looper a second before searchContainer is checked as visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.searchContainer.getVisibility());
        FollowListFragment fans = (FollowListFragment) screen.pagerAdapter.getFragment(0);
        // rows: Ravi (followed back), Meera, Dev
        row(fans.recyclerView, 1).findViewById(R.id.action_layout).performClick();
        awaitReplies();
        assertTrue(follows("101", "103"));

        screen.searchInput.setText("dev");
        screen.searchButton.performClick();
        // Filtering by "dev" leaves a single row.
        assertEquals(1, fans.adapter.getItemCount());
        // Removing Dev from the filtered list ends the 104 follow of 101. The full items list then
        // keeps Ravi and Meera in their order.
        row(fans.recyclerView, 0).findViewById(R.id.tv_action_btn).performClick();
        awaitReplies();
        assertFalse(follows("104", "101"));
        assertEquals("ravi meera", fans.items.get(0).username + " " + fans.items.get(1).username);

        // Tapping a row opens that user's profile, here Ravi, id 102.
        row(fans.recyclerView, 0).performClick();
        awaitReplies();
        assertEquals("102", ((ProfileFragment) shown()).userId);
    }

    @Test
    public void likedVideosOpenTheLikersSheetAndALikersProfile() {
        openOwnProfile().root.findViewById(R.id.liked_posts_saved_laout_user_profile_frag).performClick();
        awaitReplies();
        app.likes.UserVideosFragment liked = (app.likes.UserVideosFragment) shown();
        assertEquals("Videos with likes: 1", liked.countText.getText().toString());
        // like_count on a liked video opens the likers dialog.
        row(liked.recyclerView, 0).findViewById(R.id.like_count).performClick();
        awaitReplies();
        LikesDialogFragment likers = null;
        // The dialog is found by its type among all fragments, because it does not sit in the
        // container.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof LikesDialogFragment) likers = (LikesDialogFragment) f;
        // Ravi (followed) and Meera liked video 1
        assertEquals("Received likes: 2", likers.likeCountText.getText().toString());
        View ravi = row(likers.recyclerView, 0);
        assertEquals(main.getString(R.string.unfollow), ((TextView) ravi.findViewById(R.id.follow_button)).getText().toString());
        assertEquals(main.getString(R.string.follow), ((TextView) row(likers.recyclerView, 1).findViewById(R.id.follow_button)).getText().toString());
        ravi.performClick();
        awaitReplies();
        assertEquals("102", ((ProfileFragment) shown()).userId);

        // back on the liked videos, whose reload the server refuses: the account was closed meanwhile
        synchronized (server.state()) {
            server.state().users.get("101").deactivated = true;
        }
        main.onBackPressed();
        awaitReplies();
        // The refused reload leaves the list with no rows and shows emptyView.
        assertEquals(View.VISIBLE, liked.emptyView.getVisibility());
        assertEquals(0, liked.recyclerView.getChildCount());
    }

    @Test
    public void leavingTheLikedVideosBeforeTheyArriveIsSafe() {
        ProfileFragment2 profile = openOwnProfile();
        // the server answers only once Asha has gone back
        synchronized (server.state()) {
            // The tap and the back both happen while the state lock is held, so the request cannot
            // be answered before the fragment is gone.
            profile.root.findViewById(R.id.liked_posts_saved_laout_user_profile_frag).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown() instanceof app.likes.UserVideosFragment);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        awaitReplies();
        // After the late answer, the main tabs are shown rather than the liked videos.
        assertTrue(shown() instanceof MainTabsFragment);
    }

    @Test
    public void findFriendsPagesTheUsersAndSearchesByName() {
        openOwnProfile().root.findViewById(R.id.find_friends_btn_blank).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        FindFriendsActivity friends = Robolectric.buildActivity(FindFriendsActivity.class, start).setup().get();
        awaitReplies();
        FindFriendsFragment pages = (FindFriendsFragment) friends.friendsFragment;
        // The user list loads as three pages. Page 0 is Ravi, whose stack holds two items.
        assertEquals(3, pages.viewPager.getAdapter().getCount());
        FindFriendsItemFragment ravi = ((FriendsPagerAdapter) pages.viewPager.getAdapter()).fragments.get(0);
        assertEquals(2, ravi.stackView.getAdapter().getCount());

        friends.searchIcon.performClick();
        friends.searchEdit.setText("meera");
        friends.searchButton.performClick();
        awaitReplies();
        // Advances the looper and awaits again so that the search result is in place before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReplies();
        FriendsPagerAdapter found = (FriendsPagerAdapter) friends.friendsFragment.viewPager.getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("103", found.users.get(0).fbId);
    }

    /** Searches for query (Clear for "") on a fresh find-friends screen whose user list could not load. */
    private void searchWithoutTheList(String query) {
        FindFriendsActivity friends = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        awaitReplies();
        // A null getFriends shows that the user list did not load.
        assertNull(friends.getFriends());
        friends.searchIcon.performClick();
        friends.searchEdit.setText(query);
        // An empty query goes through Clear and any other query through the search button.
        if (query.isEmpty()) friends.clearButton.performClick(); else friends.searchButton.performClick();
        awaitReplies();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReplies();
        // The loading dialog must be closed whichever way the failed request went.
        assertFalse(VideoApiHelper.loadingDialog.isShowing());
    }

    @Test
    public void findFriendsSearchOrClearWhileOfflineEndsItsLoading() {
        login("101");
        String base = System.getProperty("api.base");
        // api.base is read before the stop and written back after it, so requests still go to the
        // stopped server's address.
        server.stop();
        System.setProperty("api.base", base); // the server is now out of reach
        searchWithoutTheList("meera");
        searchWithoutTheList("");
    }

    @Test
    public void findFriendsSearchEndingWhileTheScreenIsStoppedShowsItsResultOnReturn() {
        login("101");
        ActivityController<FindFriendsActivity> screen = Robolectric.buildActivity(FindFriendsActivity.class).setup();
        awaitReplies();
        FindFriendsActivity friends = screen.get();
        friends.searchIcon.performClick();
        friends.searchEdit.setText("meera");
        friends.searchButton.performClick();
        // The screen is stopped before the search answer arrives.
        screen.pause().stop();
        awaitReplies();
        // The screen returns after the answer, and the result must then show in the adapter.
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReplies();
        FriendsPagerAdapter found = (FriendsPagerAdapter) friends.friendsFragment.viewPager.getAdapter();
        assertEquals("103", found.users.get(0).fbId);
    }

    // ---- rules ----

    @Test
    public void someoneElsesFansListOffersNoActions() {
        openProfileLink("102").rootView.findViewById(R.id.fans_layout).performClick();
        awaitReplies();
        FollowListFragment fans = (FollowListFragment) ((SearchFragment) shown()).pagerAdapter.getFragment(0);
        View asha = row(fans.recyclerView, 0);
        // On another user's fans list the action button is hidden, and a tap on it still changes
        // nothing.
        assertEquals(View.GONE, asha.findViewById(R.id.tv_action_btn).getVisibility());
        asha.findViewById(R.id.tv_action_btn).performClick();
        awaitReplies();
        assertTrue(follows("101", "102"));
        synchronized (server.state()) {
            // No removeFollowers or follow_users call was recorded, and Asha still follows 102.
            assertTrue(server.state().calls.stream().noneMatch(c -> c.p().equals("removeFollowers") || c.p().equals("follow_users")));
        }
    }
}
