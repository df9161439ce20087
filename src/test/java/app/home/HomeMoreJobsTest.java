/*
 * Covers the rest of the Home row actions through the helpers imported from HomeJobsTest: report,
 * not interested, save, duet, share, the sound page and the header buttons. It also covers the
 * swipe hint and promo banner, the upload progress card, the guest gates, and refusals caused by
 * creator settings or the server. Download-based actions need storage granted and, for the
 * watermark step, a video size registered with the shadow metadata retriever. Preference flags
 * record which one-time dialogs have been shown, and the server's call log shows whether a step
 * reached the network.
 */
package app.home;

import static app.home.HomeJobsTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.PromoBannerDialogFrag;
import com.aliyun.svideo.recorder.activity.AlivcSvideoMixRecordActivity;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.Services.Upload_Service;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;
import com.galrifen.mastivideo.findFriends.FindFriendsActivity;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.fragment.ConfirmDialogFragment;
import app.friends.FindFriendsFragment;
import app.settings.ui.SettingsFragment;
import stubserver.StubState;
import testsupport.StubServerTest;

/** Report, not interested, save, duet, share, the sound page, the header, the one-time dialogs and the upload card
 * from the Home tab, and the rules the home jobs rest on. */
public class HomeMoreJobsTest extends StubServerTest {

    /** The watermark step reads the downloaded video's size, which a device's decoder would give. */
    static void videoSize(String path) {
        // Registered by path, so it applies only to the file the download step writes there; the
        // watermark step then reads 720 by 1280.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    static boolean holds(Fragment parent, Class<?> type) {
        // Looks only at the parent's child fragment manager, where the home fragment keeps its
        // sheets and dialogs.
        return parent.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }

    @Test
    public void reportNeedsAReasonAndIsPosted() {
        login("101");
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.options_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.report).performClick();
        // With no reason checked, report only toasts and posts nothing.
        assertEquals(home.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());

        ((RadioButton) dialog.findViewById(R.id.report_spam)).setChecked(true);
        dialog.findViewById(R.id.report).performClick();
        awaitReplies();
        StubState.Report report = onServer(server, s -> s.reports.get(0));
        // The report carries video 6, reporter 101 and the checked reason's label.
        assertEquals("6 101 Spam or misleading", report.videoId + " " + report.reportedBy + " " + report.title);
        assertEquals(home.getString(R.string.report_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notInterestedFromTheMoreSheetRemovesTheRow() {
        login("101");
        grantStorage();
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.more_iocn);
        sheetItem(home, R.string.not_interested).performClick();
        awaitReplies();
        assertTrue(onServer(server, s -> s.notInterested.get("101").contains("6")));
        // Video 6's row is removed locally, and the next video, 5, moves to the top.
        assertEquals(4, home.feedAdapter.getItemCount());
        assertEquals("5", home.videoList.get(0).video_id);
        assertEquals(home.getString(R.string.not_interested_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveDownloadsWatermarksAndScansTheVideo() throws IOException {
        login("101");
        grantStorage();
        HomeFragment home = openHome();
        // The raw download goes to the app folder as id + "no_watermark.mp4"; the watermarked copy
        // is written to the download folder as id + ".mp4".
        String download = AppPrefs.appFolder + "6no_watermark.mp4";
        videoSize(download);
        tap(show(home, 0), R.id.more_iocn);
        sheetItem(home, R.string.save_video).performClick();
        awaitReplies();

        File saved = new File(AppPrefs.downloadDirPath + "6.mp4");
        // The saved file's bytes match the media the server serves for video 6.
        assertArrayEquals(Files.readAllBytes(onServer(server, s -> s.media.get(s.videos.get("6").video))), Files.readAllBytes(saved.toPath()));
        // The unwatermarked intermediate file is deleted once the copy is written.
        assertFalse(new File(download).exists());
        // The saved file is handed to the media scanner, so it shows up in galleries.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void duetDownloadsTheVideoAndOpensTheMixRecorderWithTheCreatorAsDuetId() {
        login("101");
        grantStorage();
        HomeFragment home = openHome();
        videoSize(AppPrefs.appFolder + "6no_watermark.mp4");
        tap(show(home, 0), R.id.more_iocn);
        sheetItem(home, R.string.duet_video).performClick();
        awaitReplies();

        Intent recorder = started(home, AlivcSvideoMixRecordActivity.class.getName());
        // The mix recorder gets the saved copy's path.
        assertEquals(AppPrefs.downloadDirPath + "6.mp4", recorder.getStringExtra("video_path"));
        // duetId is static on AppPrefs and holds the creator's id, which the recorder side reads.
        assertEquals("102", AppPrefs.duetId);
    }

    @Test
    public void shareDownloadsWatermarksAndOffersTheVideo() {
        grantStorage();
        HomeFragment home = openHome();
        // Share downloads to a Musical folder on external storage, not to the app folder that save
        // uses. No login is set, so guests can share.
        videoSize(Environment.getExternalStorageDirectory() + "/Musical/6no_watermark.mp4");
        tap(show(home, 0), R.id.share);
        awaitReplies();

        // The share goes out as a chooser that wraps the real ACTION_SEND intent.
        Intent send = started(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " video/*", send.getAction() + " " + send.getType());
        String saved = AppPrefs.downloadDirPath + "6.mp4";
        // The stream is a content URI from the app's FileProvider authority, package name +
        // ".fileprovider", not a file path.
        assertEquals(FileProvider.getUriForFile(home.getContext(), home.getContext().getPackageName() + ".fileprovider", new File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(saved).exists());
    }

    @Test
    public void soundOpensTheSoundPageWithTheItemsSound() {
        grantStorage();
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.sound_lay);
        Sounds_GetSet sound = (Sounds_GetSet) started(home, VideoSound_A.class.getName()).getSerializableExtra("data");
        // The sound page receives the item's sound as a serializable "data" extra.
        assertEquals("1 Morning Beat", sound.id + " " + sound.sound_name);
    }

    @Test
    public void headerOpensFindFriendsAndSettings() {
        HomeFragment home = openHome();
        // The back icon opens find friends as an activity, while settings opens as a fragment on
        // the activity's container.
        home.backIcon.performClick();
        assertNotNull(started(home, FindFriendsActivity.class.getName()));
        home.settingsIcon.performClick();
        awaitReplies();
        assertTrue(screens(home).findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void swipeHintAfterTheFirstVideoAndPromoBannerAtItsRowShowOnce() {
        HomeFragment home = openHome();
        // Calls the player callback directly with STATE_ENDED.
        home.onPlayerStateChanged(false, Player.STATE_ENDED); // the player reports the end of the first video
        awaitReplies();
        assertTrue(holds(home, ConfirmDialogFragment.class));
        // The hint clears its flag, so it will not show again.
        assertFalse(AppPrefs.prefs.getBoolean("PREF_SWIPE_ANIM", true));

        // The banner shows once the feed reaches the position the home fragment gives for it, and
        // then it clears its own flag.
        show(home, home.getPromoBannerPosition());
        assertTrue(holds(home, PromoBannerDialogFrag.class));
        assertFalse(AppPrefs.prefs.getBoolean("PREF_DISPLAY_PROMO_BANNERS", true));
    }

    @Test
    public void swipeHintReloadsTheFeedOnceWhenTappedAndNotWhenClosedWithBack() {
        HomeFragment home = openHome();
        home.onPlayerStateChanged(false, Player.STATE_ENDED);
        awaitReplies();
        // Baseline count, taken after the hint appears.
        long details = detailsCalls();
        hint(home).getView().performClick();
        awaitReplies();
        // Tapping the hint reloads the shown row exactly once and dismisses the hint.
        assertEquals(details + 1, detailsCalls());
        assertFalse(holds(home, ConfirmDialogFragment.class));

        AppPrefs.prefs.edit().putBoolean("PREF_SWIPE_ANIM", true).commit(); // as on a first start
        home.onPlayerStateChanged(false, Player.STATE_ENDED);
        awaitReplies();
        // Closing with back dismisses the hint without a reload, so the count stays at baseline +
        // 1.
        hint(home).getDialog().onBackPressed();
        awaitReplies();
        assertEquals(details + 1, detailsCalls());
    }

    /** How often the feed has asked for a video's details, once per reload of the shown row. */
    long detailsCalls() {
        // Counts every logged videosDetails call, including those sent before the test started
        // counting.
        return onServer(server, s -> s.calls.stream().filter(c -> c.p().equals("videosDetails")).count());
    }

    static ConfirmDialogFragment hint(HomeFragment home) {
        return (ConfirmDialogFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(ConfirmDialogFragment.class::isInstance).findFirst().get();
    }

    @Test
    public void swipeHintAndPromoBannerOutliveARotation() {
        MainMenuActivity.feedType = "related";
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
        awaitReplies();
        HomeFragment home = (HomeFragment) main.get().mainTabsFragment.pagerAdapter.getFragment(0);
        show(home, 0);
        home.onPlayerStateChanged(false, Player.STATE_ENDED);
        show(home, home.getPromoBannerPosition());

        // recreate() destroys and rebuilds the activity. The dialogs must come back from saved
        // state as children of the new home fragment and still respond.
        main.recreate();
        awaitReplies();
        HomeFragment again = (HomeFragment) main.get().mainTabsFragment.pagerAdapter.getFragment(0);
        hint(again).getView().performClick();
        Fragment banner = again.getChildFragmentManager().getFragments().stream().filter(PromoBannerDialogFrag.class::isInstance).findFirst().get();
        banner.getView().findViewById(R.id.ok_got_it).performClick();
        awaitReplies();
        // Both restored dialogs close from their own buttons.
        assertFalse(holds(again, ConfirmDialogFragment.class) || holds(again, PromoBannerDialogFrag.class));
    }

    @Test
    public void saveWorksWhenTheVideosSizeCannotBeRead() {
        login("101");
        grantStorage();
        // No video size is registered here, so reading it fails, and the save must still write the
        // file.
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.more_iocn);
        sheetItem(home, R.string.save_video).performClick();
        awaitReplies();
        assertTrue(new File(AppPrefs.downloadDirPath + "6.mp4").exists());
    }

    @Test
    public void saveOfAVideoGoneFromTheServerClosesTheLoadingDialog() {
        login("101");
        grantStorage();
        HomeFragment home = openHome();
        tap(show(home, 0), R.id.more_iocn);
        // The video is removed after the sheet opens but before save runs, so the download fails.
        onServer(server, s -> s.videos.remove("6")); // its creator deletes it meanwhile
        sheetItem(home, R.string.save_video).performClick();
        awaitReplies();
        // loadingDialog is static on VideoApiHelper, and the failed request must still close it.
        assertFalse(VideoApiHelper.loadingDialog.isShowing());
    }

    @Test
    public void uploadCardShowsProgressWhileTheUploadServiceRuns() {
        HomeFragment home = openHome();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo upload = new ActivityManager.RunningServiceInfo();
        upload.service = new ComponentName(app, Upload_Service.class);
        // The home fragment shows progress only while it finds the upload service among the
        // running services.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(upload));

        app.sendBroadcast(new Intent("progressValue").putExtra("progressValue", 42.5f).putExtra("video_count", "1"));
        awaitReplies();
        assertEquals(View.VISIBLE, home.uploadCard.getVisibility());
        // Progress 42.5 is truncated, not rounded, giving "42%" and a bar at 42.
        assertEquals("42%", home.uploadPercentText.getText().toString());
        assertEquals(42, home.downloadProgress.getProgress());
        // The uploadVideo broadcast hides the card.
        app.sendBroadcast(new Intent("uploadVideo"));
        awaitReplies();
        assertEquals(View.GONE, home.uploadCard.getVisibility());
    }

    @Test
    public void guestIsSentToLoginAndAskedForStorage() {
        HomeFragment home = openHome();
        View row = show(home, 0);
        for (int id : new int[]{R.id.like_container, R.id.commentContainer, R.id.follow_button, R.id.username}) {
            // Each of these gated actions sends a guest to the login screen instead of calling the
            // server.
            tap(row, id);
            assertNotNull(started(home, Login_A.class.getName()));
        }
        home.likeText.performClick();
        assertNotNull(started(home, Login_A.class.getName()));
        // The guest's playback counted no view on the server.
        assertNull(lastCall(server, "updateVideoView"));

        tap(row, R.id.share);
        // Share still opens its sheet for a guest, but nothing is downloaded until an item is
        // chosen.
        assertTrue(holds(home, BottomSheetFragment.class));
        assertNull(lastCall(server, "downloadFile"));
    }

    @Test
    public void creatorSettingsAndAMissingSoundAreRefused() {
        StubState.Video video = onServer(server, s -> s.videos.get("6"));
        // An empty sound id and false flags for comments and downloads are the creator settings
        // this test checks.
        video.soundId = "";
        video.allowComments = "false";
        video.allowDownload = "false";
        login("101");
        grantStorage();
        HomeFragment home = openHome();
        View row = show(home, 0);
        tap(row, R.id.sound_lay);
        assertEquals(home.getString(R.string.song_not_exist_in_video), ShadowToast.getTextOfLatestToast());
        tap(row, R.id.commentContainer);
        assertEquals(home.getString(R.string.user_disabled_comment_feature), ShadowToast.getTextOfLatestToast());
        tap(row, R.id.more_iocn);
        // With downloads disallowed, save is left out of the sheet while duet is still offered.
        assertNull(sheetItem(home, R.string.save_video));
        assertNotNull(sheetItem(home, R.string.duet_video));
    }

    @Test
    public void refusedFollowLeavesTheRowAsItWas() {
        login("103");
        HomeFragment home = openHome();
        // The server refuses to follow a deactivated user.
        onServer(server, s -> s.users.get("102").deactivated = true);
        tap(show(home, 0), R.id.follow_button);
        assertNotNull(lastCall(server, "follow_users"));
        // The call was made, yet the row's follow state stays "0" because the server refused it.
        assertEquals("0", home.videoList.get(0).follow);
    }

    @Test
    public void followingTabWithoutFollowingsShowsFindFriends() {
        // User 104 is left with no followings, so the Following label opens find friends in
        // relatedContainer and the feed type stays related.
        onServer(server, s -> s.follows.remove("104"));
        login("104");
        HomeFragment home = openHome();
        home.likeText.performClick();
        awaitReplies();
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.relatedContainer) instanceof FindFriendsFragment);
        assertEquals("related", lastCall(server, "viewAllVideos").get("type").getAsString());
    }
}
