/*
 * Runs uploads end to end against the stub server. post() fills and submits Post_Video_A, and the
 * test takes the service intent it started and runs Upload_Service by hand. It then inspects the
 * server's stored videos, the draft list in AppPrefs and the draft file. Every read of
 * server.state() holds that object's lock. awaitReplies() follows each step that sends a request,
 * so the checks see the finished reply.
 */
package com.galrifen.mastivideo.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.galrifen.mastivideo.Video_Recording.AfterUploadingActivity;
import com.galrifen.mastivideo.Video_Recording.CreateScreens;
import com.galrifen.mastivideo.Video_Recording.Post_Video_A;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.core.session.AppPrefs;
import stubserver.StubState;
import testsupport.StubServerTest;

/** The upload queue service; a failed upload and one upload at a time. */
public class UploadJobsTest extends StubServerTest {

    /** Posts from the post screen of a saved draft; returns the screen, its Upload_Service intent taken by upload(). */
    private Post_Video_A post(String draftFile, String caption) throws Exception {
        // setup() runs the screen through resume; awaitReplies() then lets its tag and interest
        // fetches finish before the caption is typed.
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, CreateScreens.postScreen(server, draftFile)).setup().get();
        awaitReplies();
        post.description.setText(caption);
        post.findViewById(R.id.post_btn).performClick();
        return post;
    }

    private static String draftList(String path) {
        // The draft list is one JSON entry whose videoPath and sourceVideoPath both name the given
        // file. commit() writes it before the screen is built, and the path is returned so the
        // call nests inside post().
        AppPrefs.prefs.edit().putString("draft_videos_list", "[{\"videoPath\":\"" + path + "\",\"sourceVideoPath\":\"" + path + "\"}]").commit();
        return path;
    }

    private List<String> uploadedCaptions() {
        synchronized (server.state()) {
            // Only videos whose video field starts with upload_ are kept, and their captions come
            // out in the videos map's iteration order.
            return server.state().videos.values().stream().filter(v -> v.video.startsWith("upload_")).map(v -> v.description).collect(Collectors.toList());
        }
    }

    @Test
    public void uploadStoresTheVideoRemovesTheDraftAndOpensTheAfterUploadScreen() throws Exception {
        login("101");
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        File draft = CreateScreens.clip(server, Constants.SDCardConstants.getCacheDir(RuntimeEnvironment.getApplication()) + "/Drafts/d1.mp4", 1);
        Post_Video_A post = post(draftList(draft.getPath()), "First upload #fun");
        Robolectric.buildService(Upload_Service.class, shadowOf(post).getNextStartedService()).create().startCommand(0, 1);
        awaitReplies();

        StubState.Video v;
        synchronized (server.state()) {
            v = server.state().videos.get(AppPrefs.videoId);
        }
        assertEquals("101", v.fbId);
        assertEquals("First upload #fun", v.description);
        assertEquals("1,2,3", v.interest);
        // A stored upload leaves the draft list as an empty JSON array and deletes the draft file
        // itself.
        assertEquals("[]", AppPrefs.prefs.getString("draft_videos_list", ""));
        assertFalse(draft.exists());

        // Idling 200 ms of main-looper time lets the delayed step start AfterUploadingActivity and
        // finish the post screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AfterUploadingActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aFailedUploadClosesThePostScreenAndKeepsTheDraft() throws Exception {
        login("103");
        synchronized (server.state()) {
            // Deactivating the user on the stub server makes the upload request fail, so nothing
            // is stored and the draft stays.
            server.state().users.get("103").deactivated = true; // closed on another device meanwhile
        }
        Post_Video_A post = post(draftList("/d.mp4"), "never stored");
        Robolectric.buildService(Upload_Service.class, shadowOf(post).getNextStartedService()).create().startCommand(0, 1);
        awaitReplies();

        assertEquals("Failed To upload", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        assertTrue(uploadedCaptions().isEmpty());
        assertTrue(AppPrefs.prefs.getString("draft_videos_list", "").contains("/d.mp4"));
        assertNotNull(shadowOf(post.getSystemService(NotificationManager.class)).getNotification(102)); // "sent for review" all the same
    }

    @Test
    public void aPostWhileAnUploadRunsWaitsForItInTheQueue() throws Exception {
        login("101");
        Post_Video_A first = post(null, "one");
        Intent started = shadowOf(first).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // A RunningServiceInfo naming Upload_Service goes into the shadow ActivityManager. The
        // second post therefore sees the service running and sends an addInQueue intent instead of
        // a fresh start.
        running.service = new ComponentName(first, Upload_Service.class); // as the system lists it once started
        shadowOf(first.getSystemService(ActivityManager.class)).setServices(List.of(running));
        Post_Video_A second = post(null, "two");
        Intent queued = shadowOf(second).getNextStartedService();
        assertEquals("addInQueue", queued.getAction());

        ServiceController<Upload_Service> service = Robolectric.buildService(Upload_Service.class, started);
        service.create().startCommand(0, 1);
        // The queued intent goes to the same service instance with start id 2, as a second
        // startService call would deliver it.
        service.get().onStartCommand(queued, 0, 2);
        awaitReplies(); // the first upload's reply, which starts the second
        // This second wait covers the queued upload's reply, so both captions are stored in
        // posting order.
        awaitReplies();
        assertEquals(List.of("one", "two"), uploadedCaptions());
    }
}
