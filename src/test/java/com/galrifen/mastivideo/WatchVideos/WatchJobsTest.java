/*
 * Drives WatchVideos_F against the stub server, one video per test. open builds the activity from
 * an intent, awaits replies and returns the first row of the video list once row() has laid it
 * out. Tests tap views in that row, in the options sheet that sheetItem finds, in dialogs and in
 * fragments placed in R.id.container. They then check toasts and started intents, and read the
 * server's recorded state and calls through state(). watch holds the current activity, which
 * row(), sheetItem and privacy all read, so open must run first in every test.
 */
package com.galrifen.mastivideo.WatchVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.recorder.activity.AlivcSvideoMixRecordActivity;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Function;

import app.comments.CommentFragment;
import app.core.session.AppPrefs;
import app.profile.ProfileFragment;
import app.settings.ui.VideoPrivacyFragment;
import stubserver.StubState;
import testsupport.StubServerTest;

/** One video in WatchVideos_F with FeedAdapter's row. */
public class WatchJobsTest extends StubServerTest {
    /**
     * Set by open and replaced on each call, as in openByIdOrLinkShowsTheVideoAndCountsAView,
     * which opens twice.
     */
    private WatchVideos_F watch;

    /** Opens the screen as a notification or link does, with a video id, and lays out its row. */
    private View open(String videoId) {
        return open(new Intent().putExtra("video_id", videoId));
    }

    private View open(Intent intent) {
        // setup takes the activity through create, start and resume; the awaited replies include
        // the video request made with the intent's id.
        watch = Robolectric.buildActivity(WatchVideos_F.class, intent).setup().get();
        awaitReplies();
        return row();
    }

    private View row() {
        RecyclerView list = watch.findViewById(R.id.videoList);
        // The first pass binds the row, its requests are answered, and a second pass lays out what
        // the replies changed; getChildAt(0) is null when the list has no rows.
        layout(list);
        awaitReplies();
        layout(list);
        return list.getChildAt(0);
    }

    static void layout(View v) {
        // Exact 480x800 specs, smaller than CreateScreens.row's screen; it is also used on sheet
        // lists.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void grant(String... permissions) {
        // Granting on the application's shadow lets permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The item with this label in the options sheet that is showing, or null. */
    private View sheetItem(int label) {
        awaitReplies();
        for (Fragment f : watch.getSupportFragmentManager().getFragments()) {
            // The class must match exactly, so subclasses of BottomSheetFragment are skipped, and
            // so are sheets whose view is not created yet.
            if (f.getClass() != BottomSheetFragment.class || f.getView() == null) continue;
            RecyclerView items = f.getView().findViewById(R.id.recyler_view);
            layout(items);
            for (int i = 0; i < items.getChildCount(); i++) {
                // Items are matched on their shown text against the resolved label. The clickable
                // bottom_sheet_item is returned, and null means no showing sheet has that label,
                // as the delete check in the share test expects.
                if (text(items.getChildAt(i), R.id.txt_item).equals(watch.getString(label))) {
                    return items.getChildAt(i).findViewById(R.id.bottom_sheet_item);
                }
            }
        }
        return null;
    }

    /** Opens the privacy screen from the row's "more" sheet, as the own-video privacy test does. */
    private VideoPrivacyFragment privacy(View row) {
        row.findViewById(R.id.img_more).performClick();
        sheetItem(R.string.video_privacy).performClick();
        awaitReplies();
        // The privacy screen is placed in R.id.container; the cast throws if another fragment is
        // there.
        return (VideoPrivacyFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T> T state(Function<StubState, T> read) {
        // Every read of the stub state holds its monitor, the same one CreateScreens.clip takes,
        // and returns only what read extracts.
        synchronized (server.state()) {
            return read.apply(server.state());
        }
    }

    private long calls(String p) {
        // Counts recorded calls whose p() equals the name; for example, one duet leaves
        // calls("downloadFile") at 1.
        return state(s -> s.calls.stream().filter(c -> c.p().equals(p)).count());
    }

    @Test
    public void openByIdOrLinkShowsTheVideoAndCountsAView() {
        login("101");
        View row = open("2");
        assertEquals("ravi", text(row, R.id.txt_username));
        assertEquals("When the boss calls #comedy", text(row, R.id.txt_description));
        assertEquals("Laugh Track", text(row, R.id.txt_sound_name));
        // Opening while logged in must update the stub's view counter for video 2.
        assertEquals(46, (int) state(s -> s.videos.get("2").view));
        // A VIEW intent with a link whose id query parameter names the video opens the same screen
        // on that video.
        row = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/watch?id=3")));
        assertEquals("meera", text(row, R.id.txt_username));
    }

    @Test
    public void doubleTapLikesAndTheButtonUnlikes() {
        login("103");
        View player = open("2").findViewById(R.id.playerView);
        // Two down/up pairs 50 ms long, 100 ms apart at the same point, share one downTime t and
        // form a double tap, which must like the video.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {100, MotionEvent.ACTION_DOWN}, {150, MotionEvent.ACTION_UP}}) {
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], e[1], 100, 100, 0));
        }
        awaitReplies();
        assertEquals("2", text(row(), R.id.txt_like));
        assertTrue(state(s -> s.videoLikes.get("2").containsKey("103")));
        // The row is fetched again because binding may have replaced the view; one press of the
        // like button takes the count from 2 back to 1.
        row().findViewById(R.id.like_layout).performClick();
        awaitReplies();
        assertEquals("1", text(row(), R.id.txt_like));
        assertFalse(state(s -> s.videoLikes.get("2").containsKey("103")));
    }

    @Test
    public void inlineCommentCountsAndTheSheetListsIt() {
        login("103");
        View row = open("2");
        watch.commentInput.setText("Ha ha");
        watch.findViewById(R.id.sendCommentButton).performClick();
        awaitReplies();
        // A sent comment clears the input and raises the row's count to 2; the sheet then says "2
        // comments", and the stub holds exactly one such comment from user 103.
        assertEquals("", watch.commentInput.getText().toString());
        assertEquals("2", text(row(), R.id.txt_comment));

        row().findViewById(R.id.comment_layout).performClick();
        awaitReplies();
        CommentFragment sheet = (CommentFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("2 comments", sheet.commentCountText.getText().toString());
        assertEquals(1L, (long) state(s -> s.comments.values().stream().filter(c -> c.comments.equals("Ha ha") && c.fbId.equals("103")).count()));
    }

    @Test
    public void duetAndCreatorProfilesOpen() {
        login("103");
        // Video 6 is a duet: its button names the original creator and opens that user's profile
        // (101), fetching their videos once. After going back, the username opens ProfileFragment
        // for the owner 102.
        View row = open("6");
        assertEquals("Created duet with @asha", text(row, R.id.duet_btn));
        row.findViewById(R.id.duet_btn).performClick();
        awaitReplies();
        Fragment profile = watch.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("101", profile.getArguments().getString("user_id"));
        assertEquals(1L, calls("showMyAllVideos"));

        watch.onBackPressed();
        row().findViewById(R.id.txt_username).performClick();
        awaitReplies();
        profile = watch.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(profile instanceof ProfileFragment);
        assertEquals("102", profile.getArguments().getString("user_id"));
    }

    @Test
    public void shareAndDuetGoThroughDownloadAndWatermark() {
        login("103");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View row = open("2");
        // The width and height are registered for both paths the watermark step may read. The
        // share must leave no file at the shared path and must send storagePath/2.mp4, which must
        // have content.
        AppPrefs.initStorage(watch); // as Splash_A does at start once storage is granted
        String shared = new File(android.os.Environment.getExternalStorageDirectory(), "Musical/2no_watermark.mp4").getPath();
        String saved = AppPrefs.storagePath + "2no_watermark.mp4";
        for (String path : new String[]{shared, saved}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        }

        row.findViewById(R.id.share_layout).performClick();
        awaitReplies();
        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND with the FileProvider
        // URI.
        Intent send = shadowOf(watch).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(watch, watch.getPackageName() + ".fileprovider", new File(AppPrefs.storagePath + "2.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(AppPrefs.storagePath + "2.mp4").length() > 0);
        assertFalse(new File(shared).exists());

        row().findViewById(R.id.img_more).performClick();
        // Video 2 is not user 103's own, so its sheet offers no Delete.
        assertNull(sheetItem(R.string.delete));
        sheetItem(R.string.duet_video).performClick();
        awaitReplies();
        // The duet downloads once and opens the mix recorder on the same local 2.mp4.
        assertEquals(1L, calls("downloadFile"));
        Intent duet = shadowOf(watch).getNextStartedActivity();
        assertEquals(AlivcSvideoMixRecordActivity.class.getName(), duet.getComponent().getClassName());
        assertEquals(AppPrefs.storagePath + "2.mp4", duet.getStringExtra("video_path"));
    }

    @Test
    public void ownVideoPrivacyThenDeleteAfterConfirm() {
        login("101");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View row = open("1");
        row.findViewById(R.id.img_more).performClick();
        sheetItem(R.string.video_privacy).performClick();
        awaitReplies();
        VideoPrivacyFragment privacy = (VideoPrivacyFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
        // Toggling the comments switch and saving must store allowComments as the string "false".
        privacy.getView().findViewById(R.id.commentsSwitch).performClick();
        privacy.getView().findViewById(R.id.btnSave).performClick();
        awaitReplies();
        assertEquals("false", state(s -> s.videos.get("1").allowComments));

        row().findViewById(R.id.img_more).performClick();
        sheetItem(R.string.delete).performClick();
        awaitReplies();
        // Choosing Delete alone removes nothing; only the confirm dialog's apply deletes the video
        // and finishes the screen.
        assertTrue(state(s -> s.videos.containsKey("1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_apply).performClick();
        awaitReplies();
        assertFalse(state(s -> s.videos.containsKey("1")));
        assertTrue(watch.isFinishing());
    }

    @Test
    public void reportNeedsAReason() {
        login("103");
        View row = open("2");
        row.findViewById(R.id.report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no reason checked, Yes only toasts nothing_selected. After checking spam it adds a
        // report recording the reporter 103 and the owner 102.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(watch.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());

        ((RadioButton) dialog.findViewById(R.id.report_spam)).setChecked(true);
        dialog.findViewById(R.id.yes).performClick();
        awaitReplies();
        assertEquals(watch.getString(R.string.report_added), ShadowToast.getTextOfLatestToast());
        StubState.Report report = state(s -> s.reports.get(0));
        assertEquals("103", report.reportedBy);
        assertEquals("102", report.userFbId);
    }

    @Test
    public void soundIconOpensTheSoundPage() {
        // All four permissions are granted before the tap; the intent must carry the video's
        // sound, id "4", as Sounds_GetSet.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        open("2").findViewById(R.id.img_sound).performClick();
        Intent sound = shadowOf(watch).getNextStartedActivity();
        assertEquals(VideoSound_A.class.getName(), sound.getComponent().getClassName());
        assertEquals("4", ((Sounds_GetSet) sound.getSerializableExtra("data")).id);
    }

    @Test
    public void signedOutTapsOpenLoginAndSendNothing() {
        View row = open("2");
        // Signed out, each of the four taps must start Login_A; getNextStartedActivity consumes
        // each intent, so every check sees only its own tap.
        for (int id : new int[]{R.id.like_layout, R.id.comment_layout, R.id.img_more, R.id.report}) {
            row.findViewById(id).performClick();
            assertEquals(Login_A.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        }
        awaitReplies();
        assertEquals(0L, calls("likeDislikeVideo"));
        // No like and no view count are sent for a signed-out visitor.
        assertEquals(0L, calls("updateVideoView"));
    }

    @Test
    public void commentsOffAndEmptyCommentSendNothing() {
        login("103");
        // Video 5 has comments off: the comment button toasts and puts no sheet in the container,
        // and sending with an empty input posts nothing.
        View row = open("5");
        row.findViewById(R.id.comment_layout).performClick();
        assertEquals(watch.getString(R.string.user_disabled_comment_feature), ShadowToast.getTextOfLatestToast());
        assertNull(watch.getSupportFragmentManager().findFragmentById(R.id.container));
        watch.findViewById(R.id.sendCommentButton).performClick();
        awaitReplies();
        assertEquals(0L, calls("postComment"));
    }

    @Test
    public void unknownVideoReplyShowsNoRows() {
        open("99");
        // An unknown id leaves the list with no adapter at all.
        assertNull(((RecyclerView) watch.findViewById(R.id.videoList)).getAdapter());
    }

    @Test
    public void privacyKeepsFriendsWhenOnlyASwitchIsSavedLater() {
        login("101");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("1");
        VideoPrivacyFragment privacy = privacy(row());
        // Friends is saved first, then a later save changes only the comments switch; reopening
        // must still highlight friends in blue_19 and keep privacyType "friends".
        privacy.getView().findViewById(R.id.friendsOption).performClick();
        privacy.getView().findViewById(R.id.btnSave).performClick();
        awaitReplies();
        privacy = privacy(row());
        privacy.getView().findViewById(R.id.commentsSwitch).performClick();
        privacy.getView().findViewById(R.id.btnSave).performClick();
        awaitReplies();
        privacy = privacy(row());
        assertEquals(ContextCompat.getColor(watch, com.aliyun.svideo.base.R.color.blue_19), ((TextView) privacy.getView().findViewById(R.id.friendsOption)).getCurrentTextColor());
        assertEquals("friends", state(s -> s.videos.get("1").privacyType));
        assertEquals("false", state(s -> s.videos.get("1").allowComments));
    }

    @Test
    public void refusedInlineCommentGivesTheSendButtonBack() {
        login("103");
        // A refused comment must show the send button again, hide the progress, keep the typed
        // text and toast the generic error.
        open("5"); // comments are off on this video
        watch.commentInput.setText("Ha ha");
        watch.findViewById(R.id.sendCommentButton).performClick();
        awaitReplies();
        assertEquals(View.VISIBLE, watch.sendCommentButton.getVisibility());
        assertEquals(View.GONE, watch.commentProgress.getVisibility());
        assertEquals("Ha ha", watch.commentInput.getText().toString());
        assertEquals(watch.getString(R.string.something_went_wrong_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWorksWhenTheVideoSizeCannotBeRead() {
        login("103");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View row = open("2");
        AppPrefs.initStorage(watch);
        row.findViewById(R.id.share_layout).performClick();
        awaitReplies();
        Intent send = shadowOf(watch).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(watch, watch.getPackageName() + ".fileprovider", new File(AppPrefs.storagePath + "2.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void linkWithoutAnIdOpensAndBackGoesToTheMenu() {
        // A link without an id still opens the screen, and back from it starts MainMenuActivity.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/watch")));
        watch.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }
}
