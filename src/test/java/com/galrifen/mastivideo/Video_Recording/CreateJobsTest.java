package com.galrifen.mastivideo.Video_Recording;

import static com.galrifen.mastivideo.Video_Recording.CreateScreens.row;
import static com.galrifen.mastivideo.Video_Recording.CreateScreens.sheetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.models.DraftVideo;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.SegmentProgress.SegmentedProgressBar;
import com.galrifen.mastivideo.Services.Upload_Service;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.core.session.AppPrefs;
import app.hashtag.ui.HashTagAdapter;
import testsupport.StubServerTest;

/** The post screen, after upload and save as draft, from the recorder stand-in through the preview; the post screen's rules; the bottom sheet as the post screen shows it. */
public class CreateJobsTest extends StubServerTest {

    /** The post screen on an exported recording, its tags and interests loaded. */
    private Post_Video_A openPost() throws Exception {
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, CreateScreens.postScreen(server, null)).setup().get();
        awaitReplies();
        return post;
    }

    private void pickTag(Post_Video_A post, int position) {
        RecyclerView tags = post.tagPopup.getContentView().findViewById(R.id.recyclerview);
        ((HashTagAdapter.TagViewHolder) row(tags, position)).getNameView().performClick();
    }

    @Test
    public void postScreenTakesCaptionTagPrivacyAndSwitchesThenStartsTheUpload() throws Exception {
        login("101");
        Post_Video_A post = openPost();
        assertEquals(3, post.interestsRecycler.getAdapter().getItemCount());

        post.description.setText("Sunset walk #");
        pickTag(post, 0);
        assertEquals("Sunset walk #dance ", post.description.getText().toString());
        assertEquals("19/30", post.counter_text.getText().toString());

        post.findViewById(R.id.option).performClick();
        sheetView(post.getSupportFragmentManager(), R.id.layout_all_followers).performClick();
        assertEquals(post.getString(com.aliyun.svideo.crop.R.string.private_settings), post.privacy_text.getText().toString());
        post.duet_switch.performClick();

        post.findViewById(R.id.post_btn).performClick();
        Intent start = shadowOf(post).getNextStartedService();
        assertEquals("startservice", start.getAction());
        assertEquals("Sunset walk #dance ", start.getStringExtra("desc"));
        assertEquals("false", start.getStringExtra("allow_duet"));
        assertEquals("1,2,3", start.getStringExtra("interest"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void afterUploadShowsTheVideoSavesACopyAndDeletesItOnConfirm() throws Exception {
        login("101");
        AppPrefs.initStorage(RuntimeEnvironment.getApplication()); // the app folder, as the splash makes it
        // What Upload_Service kept from the reply for asha's video 1.
        AppPrefs.videoId = "1";
        AppPrefs.videoTitle = "Morning dance #dance #fun";
        AppPrefs.soundName = "Morning Beat";
        Intent i = new Intent().putExtra("download_enable", true).putExtra("duet_enable", false);
        AfterUploadingActivity after = Robolectric.buildActivity(AfterUploadingActivity.class, i).setup().get();
        assertEquals("Morning dance #dance #fun", ((TextView) after.findViewById(R.id.share_text)).getText().toString());
        assertEquals("Morning Beat", ((TextView) after.findViewById(R.id.sound_text)).getText().toString());
        assertEquals(View.INVISIBLE, after.findViewById(R.id.duet_layout_icon).getVisibility());

        CreateScreens.decodable(AppPrefs.downloadPath + "1no_watermark.mp4", 1000);
        after.findViewById(R.id.download).performClick();
        awaitReplies();
        File saved = new File(AppPrefs.downloadPath + "1.mp4");
        assertTrue(saved.length() > 0);
        assertFalse(new File(AppPrefs.downloadPath + "1no_watermark.mp4").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        after.findViewById(R.id.share_layout).performClick();
        awaitReplies();
        Intent share = shadowOf(after).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        after.findViewById(R.id.delete).performClick();
        sheetView(after.getSupportFragmentManager(), R.id.txt_apply).performClick();
        awaitReplies();
        synchronized (server.state()) {
            assertNull(server.state().videos.get("1"));
        }
        assertEquals(MainMenuActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
        assertEquals(after.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsDraftKeepsACopyInTheDraftListOnce() throws Exception {
        login("101");
        Post_Video_A post = openPost();
        new File(Constants.SDCardConstants.getCacheDir(post) + "/Drafts").mkdirs(); // the create tab made it before recording
        post.description.setText("Keep for later");
        post.findViewById(R.id.save_btn).performClick();

        List<DraftVideo> drafts = new Gson().fromJson(AppPrefs.prefs.getString("draft_videos_list", ""), new TypeToken<List<DraftVideo>>() { }.getType());
        assertEquals(1, drafts.size());
        assertEquals("Keep for later", drafts.get(0).description);
        assertEquals(new File(AppPrefs.outputVideoPath).length(), new File(drafts.get(0).videoPath).length());
        assertEquals("draft", shadowOf(post).getNextStartedActivity().getStringExtra("click_type"));

        post.findViewById(R.id.save_btn).performClick();
        assertEquals(post.getString(R.string.already_saved_in_drafts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingWithASongIsExportedPreviewedPostedAndUploaded() throws Exception {
        login("101");
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup().get();
        synchronized (server.state()) { // the song as the recorder's music chooser downloads it
            recorder.useSound("1", "Morning Beat", server.state().media.get("sound_1.aac").toString());
        }
        Intent toPreview = CreateScreens.record(recorder);
        assertEquals(List.of("vide", "soun"), MovieCreator.build(AppPrefs.recordedVideoPath).getTracks().stream().map(Track::getHandler).collect(Collectors.toList()));

        Preview_Video_A preview = Robolectric.buildActivity(Preview_Video_A.class, toPreview).setup().get();
        preview.findViewById(R.id.TopNext).performClick();
        Intent toPost = shadowOf(preview).getNextStartedActivity();
        CreateScreens.decodable(toPost.getStringExtra("video_path"), 3000);
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, toPost).setup().get();
        awaitReplies();
        assertNotNull(post.bitmap);
        post.description.setText("Recorded");
        post.findViewById(R.id.post_btn).performClick();
        Robolectric.buildService(Upload_Service.class, shadowOf(post).getNextStartedService()).create().startCommand(0, 1);
        awaitReplies();
        synchronized (server.state()) {
            assertEquals("1", server.state().videos.get(AppPrefs.videoId).soundId);
        }
    }

    // ---- rules and error paths ----

    @Test
    public void postingNeedsTheNetworkThenALogin() throws Exception {
        Post_Video_A post = openPost();
        ConnectivityManager cm = post.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        post.findViewById(R.id.post_btn).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(post).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_retry).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Login_A.class.getName(), toLogin.intent.getComponent().getClassName());
        assertNull(shadowOf(post).getNextStartedService());

        login("102");
        shadowOf(post).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertEquals("startservice", shadowOf(post).getNextStartedService().getAction());
    }

    @Test
    public void aPhoneSongThatIsNotAacShowsTheWaitThenSaysTheExportFailed() throws Exception {
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        File song = new File(AppPrefs.downloadDir, "phone_song.mp3"); // an MP3 begins with its ID3 tag
        java.nio.file.Files.write(song.toPath(), "ID3\u0003\u0000\u0000\u0000\u0000\u0000\u0000".getBytes());
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup().get();
        recorder.useSound(null, "Phone Song", song.getPath());
        CreateScreens.button(recorder, "Record").performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        awaitReplies();
        assertFalse(wait.isShowing());
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertEquals(recorder.getString(R.string.something_went_wrong_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilterTappedAfterTheFlipFailedIsKept() throws Exception {
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        AppPrefs.shouldFlipVideo = true; // a clip to be mirrored; with no recording there the flip fails
        try {
            Preview_Video_A preview = Robolectric.buildActivity(Preview_Video_A.class).setup().get();
            awaitReplies();
            assertEquals(preview.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            row(preview.filterList, 2).itemView.performClick();
            assertEquals(2, Preview_Video_A.selectedFilter);
        } finally {
            AppPrefs.shouldFlipVideo = false;
        }
    }

    @Test
    public void segmentedProgressBarFillsInItsColourAndARestartLeavesOneTimer() {
        // The bar has no caller in the app: it is laid out on a plain screen and driven as a recorder would.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SegmentedProgressBar bar = new SegmentedProgressBar(screen, null);
        bar.setProgressColor(Color.RED);
        List<Long> ticks = new ArrayList<>();
        bar.setProgressListener(ticks::add);
        screen.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bar.progressPaint.getShader());

        bar.startProgress(1000);
        bar.startProgress(1000);
        bar.pauseProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ticks.isEmpty());
    }

    @Test
    public void captionKeepsToThirtyCharactersForTagsAndToThreeLines() throws Exception {
        Post_Video_A post = openPost();
        post.description.setText("A caption of 25 letters #");
        pickTag(post, 4); // "travel"
        assertEquals("A caption of 25 letters #", post.description.getText().toString());
        assertEquals(post.getString(R.string.desc_error_length), ShadowToast.getTextOfLatestToast());

        post.description.setText("one\ntwo\nthree\nfour");
        assertEquals("one\ntwo\nthree", post.description.getText().toString());
    }

    @Test
    public void aSaveThatFailsClosesTheLoadingDialogAndSaysSo() throws Exception {
        login("101");
        AppPrefs.videoId = "1";
        synchronized (server.state()) {
            server.state().videos.remove("1"); // removed by the review meanwhile
        }
        AfterUploadingActivity after = Robolectric.buildActivity(AfterUploadingActivity.class, new Intent()).setup().get();
        after.findViewById(R.id.download).performClick();
        awaitReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(after.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        AppPrefs.videoId = "4"; // the device reads no size from this one
        after.findViewById(R.id.download).performClick();
        awaitReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aVideoWithoutAThumbnailIsPostedAllTheSame() throws Exception {
        login("101");
        Intent toPost = CreateScreens.postScreen(server, null);
        String noFrame = AppPrefs.APP_DIR + "no_frame.mp4"; // the device makes no frame of it
        Files.copy(Paths.get(AppPrefs.outputVideoPath), Paths.get(noFrame));
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, toPost.putExtra("video_path", noFrame)).setup().get();
        awaitReplies();
        assertNull(post.bitmap);
        post.description.setText("No frame");
        post.findViewById(R.id.post_btn).performClick();
        Robolectric.buildService(Upload_Service.class, shadowOf(post).getNextStartedService()).create().startCommand(0, 1);
        awaitReplies();
        synchronized (server.state()) {
            assertEquals("No frame", server.state().videos.get(AppPrefs.videoId).description);
        }
    }

    @Test
    public void removePromptRecreatedWithTheScreenClosesOnEitherButton() throws Exception {
        ActivityController<Post_Video_A> screen = Robolectric.buildActivity(Post_Video_A.class, CreateScreens.postScreen(server, null)).setup();
        awaitReplies();
        for (int button : new int[]{R.id.txt_cancel, R.id.txt_apply}) {
            screen.get().findViewById(com.aliyun.svideo.music.R.id.Goback).performClick();
            screen.recreate(); // the phone is turned
            sheetView(screen.get().getSupportFragmentManager(), button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BottomSheetFragment));
        }
    }

    @Test
    public void timerSheetAppliesTheTimeShownAndReportsOnlyThatChoice() throws Exception {
        Post_Video_A post = openPost();
        List<String> heard = new ArrayList<>();
        BottomSheetFragment timer = new BottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("type", "timer");
        timer.setArguments(args);
        timer.setListener((BottomSheetFragment.BottomSheetOptionsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BottomSheetFragment.BottomSheetOptionsListener.class}, (p, m, a) -> heard.add(m.getName() + Arrays.toString(a))));
        timer.show(post.getSupportFragmentManager(), null);
        sheetView(post.getSupportFragmentManager(), R.id.txt_apply).performClick(); // 3 s is shown selected
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onBottomSheetItemSelected[" + BottomSheetFragment.TYPE_TIMER + ", " + BottomSheetFragment.TIMER_3S + "]"), heard);
    }
}
