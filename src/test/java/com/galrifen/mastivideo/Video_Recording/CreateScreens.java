/*
 * Builds real mp4 files for the create-screen tests by appending the stub server's one-second clip
 * to itself. Each file's duration, size and one frame are registered with Robolectric's metadata
 * shadow, so app code that reads them gets answers. postScreen chains initStorage, clip and the
 * intent. row, button, record and sheetView drive views: row forces a layout so view holders
 * exist, record polls for a started activity while stub replies arrive, and sheetView idles the
 * main looper before it looks for the sheet. clip reads the server's shared state, so it needs a
 * running server.
 */
package com.galrifen.mastivideo.Video_Recording;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.core.session.AppPrefs;
import stubserver.StubApiServer;
import testsupport.StubServerTest;

/** For the tests of the create screens: real mp4 files made from the stub server's clip (1 s, 96x160), rows and sheets. */
public final class CreateScreens {
    private CreateScreens() { }

    /** Writes a clip of the given whole seconds (the server's clip repeated, with mp4parser) to path. */
    public static File clip(StubApiServer server, String path, int seconds) throws IOException {
        File out = new File(path);
        // Creates missing folders such as Drafts so the FileOutputStream below can open the file;
        // the boolean result is ignored, so an existing folder is fine.
        out.getParentFile().mkdirs();
        String source;
        // The media map is read while holding the state's monitor, the same lock
        // WatchJobsTest.state takes.
        synchronized (server.state()) {
            source = server.state().media.get("video_1.mp4").toString();
        }
        // One slot per second: seconds 3 gives three references to the one-second track, which
        // AppendTrack joins into a 3 s track.
        Track[] copies = new Track[seconds];
        // The source is parsed once and the same Track fills every slot; only its first track is
        // copied, so the result has that one track.
        Arrays.fill(copies, MovieCreator.build(source).getTracks().get(0));
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(copies));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // try-with-resources closes the stream before the metadata is registered and the File
            // is returned.
            new DefaultMp4Builder().build(movie).writeContainer(fos.getChannel());
        }
        // The duration is given in milliseconds to match the appended length, for example 3 s
        // gives 3000.
        decodable(path, seconds * 1000L);
        return out;
    }

    /** Robolectric decodes no video: tells its decoder what a device's would report for the file. */
    public static void decodable(String path, long durationMs) {
        // Metadata is keyed by this exact path string, so app code must read the file through the
        // same string.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        // The frame time is in microseconds, and durationMs * 1000 would be the clip's end, so *
        // 500 is its middle: 1000 ms gives 500000 µs.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500, Bitmap.createBitmap(96, 160, Bitmap.Config.ARGB_8888));
    }

    /** How the preview opens the post screen on its exported 1 s recording (the app folder made as the splash makes it). */
    public static Intent postScreen(StubApiServer server, String draftFile) throws IOException {
        // initStorage sets AppPrefs.outputVideoPath, so it must run before clip writes there.
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        clip(server, AppPrefs.outputVideoPath, 1);
        return new Intent(RuntimeEnvironment.getApplication(), Post_Video_A.class)
                .putExtra("video_path", AppPrefs.outputVideoPath).putExtra("key_draft_file", draftFile);
    }

    /** The row at position, once the list is laid out on a phone-sized screen. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView that has had no measure and layout pass holds no view holders, and
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The recorder stand-in's button with this label. */
    public static View button(Activity recorder, String label) {
        ArrayList<View> found = new ArrayList<>();
        recorder.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches other views whose text contains the label, ignoring case,
        // so only Buttons are kept; get() throws when none matches.
        return found.stream().filter(v -> v instanceof Button).findFirst().get();
    }

    /** Presses the recorder stand-in's "Record" and waits for the export to open the preview; its intent, or null. */
    public static Intent record(Activity recorder) {
        button(recorder, "Record").performClick();
        Intent toPreview = null;
        // Up to 20 rounds of awaiting stub replies, stopping at the first started activity;
        // getNextStartedActivity consumes the intent, and null is returned after 20 empty rounds.
        for (int i = 0; i < 20 && toPreview == null; i++) {
            StubServerTest.awaitReplies();
            toPreview = shadowOf(recorder).getNextStartedActivity();
        }
        return toPreview;
    }

    /** A view of the bottom sheet shown in fm. */
    public static View sheetView(FragmentManager fm, int id) {
        // Idling runs the pending fragment transaction that shows the sheet; without it
        // getFragments may not list the sheet yet, and get() would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return fm.getFragments().stream().filter(f -> f instanceof BottomSheetFragment).findFirst().get().getView().findViewById(id);
    }
}
