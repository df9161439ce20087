/*
 * Tests the drafts list on DraftVideos_A and on the profile's drafts page against the stub server.
 * drafts() writes real clips and saves their list under the prefs key the screens read. Each test
 * then opens a screen, lays out rows with CreateScreens.row, and checks started intents, files on
 * disk and the saved list. Tests that go through the profile log in first and await replies after
 * switching to tab 4. MediaIndex is registered only before the edit action, to answer lookups of a
 * draft's file.
 */
package com.galrifen.mastivideo.Video_Recording.DraftVideos;

import static com.galrifen.mastivideo.Video_Recording.CreateScreens.row;
import static com.galrifen.mastivideo.Video_Recording.CreateScreens.sheetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;


import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.models.DraftVideo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.editor.editor.EditorActivity;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.util.Matrix;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.Video_Recording.GallerySelectedVideo.GallerySelectedVideo_A;
import com.galrifen.mastivideo.Video_Recording.CreateScreens;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.profile.ProfileFragment2;
import app.video.editor.draft.DraftAdapter;
import draft.video.list.DraftVideosFragment;
import testsupport.StubServerTest;

/** The drafts list (DraftVideos_A and the profile's drafts page): open, trim, edit, delete; the length rules. */
public class DraftJobsTest extends StubServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so AppPrefs paths and prefs are set before drafts() writes files and
     * saves the list.
     */
    @Before
    public void appFolder() {
        AppPrefs.initStorage(app); // as the splash screen does once storage may be used
    }

    /** Drafts of the given lengths in seconds, saved as Post_Video_A saves them. */
    private List<String> drafts(int... seconds) throws Exception {
        List<DraftVideo> list = new ArrayList<>();
        for (int i = 0; i < seconds.length; i++) {
            DraftVideo d = new DraftVideo();
            // The chained assignment gives videoPath and sourceVideoPath the same file, named d0,
            // d1 and so on by index. clip also registers its metadata, so the screens can read its
            // length.
            d.videoPath = d.sourceVideoPath = CreateScreens.clip(server, Constants.SDCardConstants.getCacheDir(app) + "/Drafts/d" + i + ".mp4", seconds[i]).getPath();
            d.description = "draft " + i;
            d.username = "asha";
            d.createdTime = "1710000000000";
            list.add(d);
        }
        // commit writes synchronously, so the list is stored before the activity reads it; the
        // returned paths keep the order of the seconds given.
        AppPrefs.prefs.edit().putString("draft_videos_list", new Gson().toJson(list)).commit();
        return list.stream().map(d -> d.videoPath).collect(Collectors.toList());
    }

    /** The device's media index, which Robolectric lacks: a file gets a row once inserted; no thumbnails. */
    public static class MediaIndex extends ContentProvider {
        /**
         * A file's row id is its position here plus one; duplicates keep their first id.
         */
        final List<String> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString("_data"));
            // The id is the count after adding, so the first file gets 1, matching query's indexOf
            // + 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only args[0] is matched, and selection is ignored. An unknown path gives indexOf -1,
            // so id 0 and an empty cursor. A known path gets one row: _id is the id, duration is
            // 0, and every other column holds the path.
            int id = files.indexOf(args[0]) + 1;
            if (id > 0) cursor.addRow(Arrays.stream(columns).map(c -> c.equals("_id") ? id : c.equals("duration") ? 0 : args[0]).toArray());
            return cursor;
        }
    }

    @Test
    public void draftsOpenTowardsThePostScreenLongOnesTrimmedFirstAndEditOpensTheEditor() throws Exception {
        // Lengths 8, 24 and 3: the 3 s draft is filtered out, leaving the 8 s draft at row 0 and
        // the 24 s draft at row 1.
        List<String> paths = drafts(8, 24, 3);
        DraftVideos_A screen = Robolectric.buildActivity(DraftVideos_A.class).setup().get();
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount()); // 5 s or less: not listed

        // A draft short enough to keep untrimmed opens the gallery preview on
        // AppPrefs.draftVideoPath; its Next button then carries the draft's own file as
        // key_draft_file.
        row(screen.recyclerView, 0).itemView.performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppPrefs.draftVideoPath, gallery.getStringExtra("video_path"));
        GallerySelectedVideo_A picked = Robolectric.buildActivity(GallerySelectedVideo_A.class, gallery).setup().get();
        picked.findViewById(R.id.TopNext).performClick();
        assertEquals(paths.get(0), shadowOf(picked).getNextStartedActivity().getStringExtra("key_draft_file"));

        row(screen.recyclerView, 1).itemView.performClick(); // 24 s: cut to 1 s - 18 s first
        // awaitReplies lets the trim finish before the next started activity is read.
        awaitReplies();
        assertEquals(AppPrefs.trimmedVideoPath, shadowOf(screen).getNextStartedActivity().getStringExtra("draft_file"));
        MovieHeaderBox trimmed = new IsoFile(AppPrefs.draftVideoPath).getMovieBox().getMovieHeaderBox();
        // The 1 s to 18 s cut leaves 18 - 1 = 17 whole seconds, taken as duration over timescale.
        assertEquals(17, trimmed.getDuration() / trimmed.getTimescale());
        assertEquals(Matrix.ROTATE_0, trimmed.getMatrix()); // the clip's own upright orientation

        // Registered under the "media" authority just before the edit action, so the lookup of the
        // draft's file finds the row that insert adds.
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
        ((DraftAdapter.DraftViewHolder) row(screen.recyclerView, 0)).actionText.performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(paths.get(0), ((AlivcEditInputParam) editor.getSerializableExtra("param")).mediaInfos.get(0).filePath);
    }

    @Test
    public void theProfileOpensTheDraftsScreen() throws Exception {
        login("101");
        // One 8 s draft is saved, so exactly one row is expected on the screen the profile opens.
        drafts(8);
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Tab 4 holds the profile; awaitReplies lets its requests finish before its drafts entry
        // is tapped.
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        awaitReplies();
        main.mainTabsFragment.pagerAdapter.getFragment(4).getView().findViewById(R.id.saved_video_layout_user_profile_frag).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        DraftVideos_A screen = Robolectric.buildActivity(DraftVideos_A.class, open).setup().get();
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void selectedDraftsAreDeletedTogetherOnlyAfterConfirming() throws Exception {
        List<String> paths = drafts(8, 9);
        DraftVideos_A screen = Robolectric.buildActivity(DraftVideos_A.class).setup().get();
        // The long press starts selection with row 0, the plain click then adds row 1, and the
        // delete icon shows while a selection exists.
        row(screen.recyclerView, 0).itemView.performLongClick();
        row(screen.recyclerView, 1).itemView.performClick();
        assertEquals(View.VISIBLE, screen.deleteIcon.getVisibility());

        screen.deleteIcon.performClick();
        // Cancel in the confirm sheet must leave the files. Apply then removes both files, stores
        // the list as "[]" and shows the empty layout.
        sheetView(screen.getSupportFragmentManager(), R.id.txt_cancel).performClick();
        assertTrue(new File(paths.get(0)).exists());

        screen.deleteIcon.performClick();
        sheetView(screen.getSupportFragmentManager(), R.id.txt_apply).performClick();
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(1)).exists());
        assertEquals("[]", AppPrefs.prefs.getString("draft_videos_list", ""));
        assertEquals(View.VISIBLE, screen.emptyLayout.getVisibility());
    }

    @Test
    public void draftsAreDeletedEvenWhenTheUserLeavesThePageMeanwhile() throws Exception {
        login("101");
        List<String> paths = drafts(8);
        ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        awaitReplies();
        ProfileFragment2 profile = (ProfileFragment2) main.get().mainTabsFragment.pagerAdapter.getFragment(4);
        DraftVideosFragment page = (DraftVideosFragment) profile.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DraftVideosFragment).findFirst().get();
        // overrideExecutor collects AsyncTask work in this list instead of running it. The delete
        // stays queued until after the activity is destroyed, then background.get(0) runs it by
        // hand.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add); // the delete waits on its worker thread

        row(page.recyclerView, 0).itemView.performLongClick();
        // The delete goes through the action mode's menu item, and its confirm sheet lives in the
        // page's child fragment manager.
        page.actionMode.getMenu().performIdentifierAction(com.appnext.R.id.action_delete_drafts, 0);
        sheetView(page.getChildFragmentManager(), R.id.txt_apply).performClick();
        // The whole activity is taken to destroy before the queued work runs. The file still
        // disappears and the list still becomes "[]", which shows the work does not rely on the
        // page.
        main.pause().stop().destroy();
        background.get(0).run();
        assertFalse(new File(paths.get(0)).exists());
        assertEquals("[]", AppPrefs.prefs.getString("draft_videos_list", ""));
    }

    @Test
    public void theProfileDraftsPageEmptiesWhenItsLastDraftIsDeleted() throws Exception {
        login("101");
        drafts(8);
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        awaitReplies();
        ProfileFragment2 profile = (ProfileFragment2) main.mainTabsFragment.pagerAdapter.getFragment(4);
        DraftVideosFragment page = (DraftVideosFragment) profile.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DraftVideosFragment).findFirst().get();
        // The drafts tab's counter reads "(1)" for the one saved draft and must read "(0)" after
        // the delete. Here the delete runs on the normal executor, so awaitReplies waits for it.
        assertEquals("(1)", profile.thirdTabCount.getText().toString());

        row(page.recyclerView, 0).itemView.performLongClick();
        page.actionMode.getMenu().performIdentifierAction(com.appnext.R.id.action_delete_drafts, 0);
        sheetView(page.getChildFragmentManager(), R.id.txt_apply).performClick();
        awaitReplies();
        assertEquals(View.GONE, page.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals("(0)", profile.thirdTabCount.getText().toString());
    }
}
