/*
 * Robolectric tests that drive the app's search tab, sound page, favourite sounds, hashtag grid
 * and the recorder's music chooser against the stub server inherited from StubServerTest. Each
 * test acts through real views, then calls awaitReplies before checking view state, started
 * intents, toasts, or what the server recorded (its call log and per-user favourite sets). The row
 * helper forces a layout pass so list rows exist to click or read, and keywords and favourites
 * read the server state under its lock. Tests that need a user call login before opening the
 * screen, and recorder tests call AppPrefs.initStorage before the recorder touches the download
 * directory.
 */
package app.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.svideo.music.music.ShowMusicFragment;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;
import com.galrifen.mastivideo.Video_Recording.CreateScreens;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.hashtag.ui.HashTagFragment;
import app.home.HomeFragment;
import app.profile.ProfileFragment;
import app.sounds.ui.SearchFragment;
import app.sounds.ui.SoundSearchFragment;
import app.sounds.ui.VideoListFragment;
import app.sounds.ui.favorites.FavoriteSoundsFragment;
import testsupport.StubServerTest;

/** Search tab, sound preview and page, favourite sounds, hashtag page, music chooser. */
public class SoundJobsTest extends StubServerTest {

    /**
     * Set by openSearchTab and the hashtag test, then used for shadowOf(main) intent checks and
     * for finding the fragment in R.id.container, so it must be built before those reads.
     */
    private MainMenuActivity main;

    /** The Search tab of the main screen, as a user taps it, showing the given page. */
    private SearchFragment openSearchTab(int page) {
        main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs the tasks posted during setup before the tab is clicked, so the click meets a
        // screen whose startup work is done.
        shadowOf(Looper.getMainLooper()).idle();
        // tabLayout is static on MainTabsFragment, so it is the tab layout of the main screen most
        // recently built. That is the one just created above.
        MainTabsFragment.tabLayout.getTabAt(1).getCustomView().performClick();
        SearchFragment search = (SearchFragment) main.mainTabsFragment.pagerAdapter.getFragment(1);
        // The inner page is selected and its first load answered before the fragment is returned,
        // so callers can assert on loaded rows at once.
        search.tabLayout.getTabAt(page).select();
        awaitReplies();
        return search;
    }

    /** The row at pos of a list, after a layout pass. */
    static View row(RecyclerView list, int pos) {
        // Forces a measure and layout pass at a fixed 1080 by 4000 size so the adapter binds rows
        // now. findViewHolderForAdapterPosition returns null for a position with no laid-out
        // holder, and reading itemView would then throw a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Casts the found child to TextView, so an id that is missing or not a TextView fails with an
     * exception rather than an assertion.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only "search" calls of the given type and returns their keywords in call order, so
     * tests can check the whole sequence or only its last item. The stream runs while holding the
     * lock on server.state().
     */
    private List<String> keywords(String type) {
        synchronized (server.state()) {
            return server.state().calls.stream().filter(c -> c.p().equals("search") && c.params().get("type").getAsString().equals(type))
                    .map(c -> c.params().get("keyword").getAsString()).collect(Collectors.toList());
        }
    }

    private Set<String> favourites(String user) {
        synchronized (server.state()) {
            // A user with no entry gives an empty set. The copy is taken under the lock so later
            // assertions compare a fixed snapshot.
            return Set.copyOf(server.state().favSounds.getOrDefault(user, Set.of()));
        }
    }

    @Test
    public void searchTabFindsUsersVideosAndSoundsAndClears() {
        SearchFragment search = openSearchTab(0);
        SearchFragment.searchEdit.setText("ra");
        search.searchButton.performClick();
        awaitReplies();
        VideoListFragment users = (VideoListFragment) search.adapter.fragments.get(0);
        // Searching "ra" on the users page gives three rows, and the row at position 1 is the one
        // whose click later opens user 102.
        assertEquals(3, users.recyclerView.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", text(row(users.recyclerView, 1), R.id.name));

        search.tabLayout.getTabAt(1).select();
        awaitReplies();
        VideoListFragment videos = (VideoListFragment) search.adapter.fragments.get(1);
        assertEquals("Street food in the rain #food #travel", text(row(videos.recyclerView, 1), R.id.desc));

        search.tabLayout.getTabAt(2).select();
        awaitReplies();
        SoundSearchFragment sounds = (SoundSearchFragment) search.adapter.fragments.get(2);
        assertEquals("Rain Song", text(row(sounds.recyclerView, 0), R.id.txt_music_name));

        // Clear on the sounds page reloads the full list of four sounds.
        search.clearButton.performClick();
        awaitReplies();
        assertEquals(4, sounds.recyclerView.getAdapter().getItemCount());
        // The log holds exactly two sound searches, the "ra" one and the empty-keyword one from
        // Clear, so no other step sent a sound search.
        assertEquals(List.of("ra", ""), keywords("sound"));

        search.tabLayout.getTabAt(0).select();
        awaitReplies();
        row(users.recyclerView, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a user row replaces the main container with ProfileFragment and passes the
        // user's id as the "user_id" argument.
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(ProfileFragment.class, profile.getClass());
        assertEquals("102", profile.getArguments().getString("user_id"));
        // searchEdit is static, and it is null once the search view is destroyed. Any code
        // touching it while the profile is shown would need a null check.
        assertNull(SearchFragment.searchEdit); // the search view is gone, and its box with it

        main.onBackPressed(); // the search view is rebuilt; its pages are the ones on screen
        awaitReplies();
        SearchFragment.searchEdit.setText("dev");
        search.searchButton.performClick();
        awaitReplies();
        // The same search object's button, pressed after the view is rebuilt, must reach the users
        // page that is now on screen. That is why the last user keyword, not the first, is
        // checked.
        assertEquals("dev", keywords("user").get(keywords("user").size() - 1));
        search.tabLayout.getTabAt(2).select();
        // Page 2 is selected and the button pressed with no wait between them, so the search must
        // go to the sound page as soon as it is selected.
        search.searchButton.performClick();
        awaitReplies();
        assertEquals("dev", keywords("sound").get(keywords("sound").size() - 1));
    }

    @Test
    public void soundRowPreviewsAndItsMoreButtonOpensTheSoundPage() {
        SoundSearchFragment sounds = (SoundSearchFragment) openSearchTab(2).adapter.fragments.get(2);
        View first = row(sounds.recyclerView, 0);
        // Clicking the row starts a preview. The play/pause icon is checked by the resource the
        // drawable was created from, ic_pause_music.
        first.performClick();
        awaitReplies();
        ImageView icon = first.findViewById(R.id.img_play_pause);
        assertEquals(R.drawable.ic_pause_music, shadowOf(icon.getDrawable()).getCreatedFromResId()); // playing

        first.findViewById(R.id.btn_more).performClick();
        // btn_more starts VideoSound_A and hands over the row's Sounds_GetSet as a Serializable
        // "data" extra, including an acc_path under the server's media path.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSound_A.class.getName(), page.getComponent().getClassName());
        Sounds_GetSet sound = (Sounds_GetSet) page.getSerializableExtra("data");
        assertEquals("Morning Beat", sound.sound_name);
        assertTrue(sound.acc_path.endsWith("/media/sound_1.aac"));
    }

    @Test
    public void soundPageShowsTheSoundAndAddsItToFavourites() {
        // The user is logged in before the page opens, so the favourite tap goes to the server
        // rather than to the login screen.
        login("103");
        Sounds_GetSet sound = new Sounds_GetSet(); // as the feed and the player hand it in
        sound.id = "3";
        sound.sound_name = "Evening Aarti";
        sound.description = "Bells and chant";
        VideoSound_A page = Robolectric.buildActivity(VideoSound_A.class,
                new Intent().putExtra("data", sound)).setup().get();
        assertEquals("Evening Aarti", page.soundName.getText().toString());
        assertEquals("Bells and chant", page.description.getText().toString());

        page.favButton.performClick();
        awaitReplies();
        // User 103 had no favourites before, so the set being exactly {"3"} shows the page sent
        // the id it was given.
        assertEquals(Set.of("3"), favourites("103"));
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteSoundsRemoveOneAndHandTheSelectedOneToTheRecorder() {
        // User 101 starts with two favourite sounds, which is the count of two asserted below.
        login("101");
        // Initialised before the recorder is built because AppPrefs.downloadDir is used further
        // down.
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup().get();
        CreateScreens.button(recorder, "Favourites").performClick();
        // The recorder asks for a result, and that same intent is used to build the favourites
        // screen by hand. Its result is later fed back with receiveResult.
        Intent toFavourites = shadowOf(recorder).getNextStartedActivityForResult().intent;
        AppCompatActivity screen = Robolectric.buildActivity(AlivcSvideoRecordActivity.FavouriteSounds.class, toFavourites).setup().get();
        awaitReplies();
        FavoriteSoundsFragment favs = (FavoriteSoundsFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, favs.soundsListView.getAdapter().getItemCount());

        row(favs.soundsListView, 0).findViewById(R.id.btn_favorite).performClick();
        awaitReplies();
        // After removing row 0 only sound "2" remains, so the former second row, Rain Song, moves
        // up to position 0.
        assertEquals(Set.of("2"), favourites("101"));
        View rain = row(favs.soundsListView, 0);
        assertEquals("Rain Song", text(rain, R.id.sound_name));

        // The first tap only selects the row and reveals its sound_open button. The second tap, on
        // sound_open, downloads the sound and finishes the screen with a result.
        rain.performClick();
        awaitReplies();
        assertEquals(View.VISIBLE, rain.findViewById(R.id.sound_open).getVisibility());
        // The download starts with no SelectedAudio.aac already present in the download directory.
        new File(AppPrefs.downloadDir, "SelectedAudio.aac").delete();
        rain.findViewById(R.id.sound_open).performClick();
        awaitReplies();
        assertTrue(screen.isFinishing());
        shadowOf(recorder).receiveResult(toFavourites, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Music: Rain Song", recorder.text.getText().toString());
        // The result carries the sound's server id "2" and a non-empty local file, which the
        // recorder stores in soundId and musicPath.
        assertEquals("2", recorder.soundId);
        assertTrue(new File(recorder.musicPath).length() > 0);
    }

    /** The favourite sounds screen of user 101 as the recorder's "Favourites" opens it, its list loaded. */
    private ActivityController<AlivcSvideoRecordActivity.FavouriteSounds> openFavouriteSounds() {
        login("101");
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup().get();
        CreateScreens.button(recorder, "Favourites").performClick();
        ActivityController<AlivcSvideoRecordActivity.FavouriteSounds> screen = Robolectric.buildActivity(
                AlivcSvideoRecordActivity.FavouriteSounds.class, shadowOf(recorder).getNextStartedActivityForResult().intent).setup();
        awaitReplies();
        return screen;
    }

    @Test
    public void favouriteSoundAfterAFailedRefreshIsStillRemoved() throws Exception {
        FavoriteSoundsFragment favs = (FavoriteSoundsFragment) openFavouriteSounds().get().getSupportFragmentManager().getFragments().get(0);
        String base = System.getProperty("api.base");
        // api.base is changed only around the refresh and put back right after, so the removal
        // below reaches the stub server again.
        System.setProperty("api.base", "http://127.0.0.1:9"); // no connection while the user pulls to refresh
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection and its onRefresh is called directly, as a pull gesture would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(favs.refreshLayout)).onRefresh();
        awaitReplies();
        System.setProperty("api.base", base);
        // The failed refresh leaves the two rows loaded earlier in place.
        assertEquals(2, favs.soundsListView.getAdapter().getItemCount());

        row(favs.soundsListView, 0).findViewById(R.id.btn_favorite).performClick();
        awaitReplies();
        assertEquals(Set.of("2"), favourites("101"));
        // The removal updates both the server set and the adapter, dropping the count from two to
        // one.
        assertEquals(1, favs.soundsListView.getAdapter().getItemCount());
    }

    @Test
    public void leavingFavouriteSoundsWhileTheChosenOneDownloadsPicksNothing() {
        ActivityController<AlivcSvideoRecordActivity.FavouriteSounds> screen = openFavouriteSounds();
        FavoriteSoundsFragment favs = (FavoriteSoundsFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        View sound = row(favs.soundsListView, 0);
        sound.performClick();
        awaitReplies();
        // Tapping sound_open starts the download and shows a wait dialog.
        sound.findViewById(R.id.sound_open).performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // back closes the wait dialog, back again leaves
        screen.get().onBackPressed();
        // The screen is destroyed before awaitReplies, so the download reply only arrives after
        // the screen is gone.
        screen.pause().stop().destroy();
        awaitReplies();
        // The late reply must not set a result, so the code stays RESULT_CANCELED and the recorder
        // receives no sound.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void hashtagInTheFeedOpensItsVideoGridAndATileOpensThePlayer() {
        main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        awaitReplies();
        HomeFragment home = (HomeFragment) main.mainTabsFragment.pagerAdapter.getFragment(0);
        // Row 0 of the home feed is read through the layout manager. Its description is a
        // Spannable whose hashtags carry ClickableSpans.
        TextView description = home.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.Description_txt);
        Spannable text = (Spannable) description.getText();
        int at = text.toString().indexOf("#dance");
        // The ClickableSpan covering the first character of "#dance" is invoked directly, as a tap
        // on that word would invoke it.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(description);
        awaitReplies();

        HashTagFragment tag = (HashTagFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("dance", tag.titleView.getText().toString());
        // The tag page's title drops the "#", and its grid holds videos 6 and 1 in that order.
        assertEquals(List.of("6", "1"), tag.videos.stream().map(v -> v.video_id).collect(Collectors.toList()));
        row(tag.recyclerView, 1).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchVideos_F.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        // The player gets the whole grid list as "arraylist" and the tapped index as "position",
        // so item 1 of the list is the tapped tile, video 1.
        assertEquals("1", ((ArrayList<Home_Get_Set>) player.getSerializableExtra("arraylist")).get(1).video_id);
    }

    /** The recorder stand-in with its music chooser open. */
    private static AlivcSvideoRecordActivity openMusicChooser() {
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup().get();
        CreateScreens.button(recorder, "Music").performClick();
        awaitReplies();
        return recorder;
    }

    private static RecyclerView musicPage(AlivcSvideoRecordActivity recorder, int page) {
        // Looks up a chooser page by its index among the recorder's fragments: index 0 is the
        // online list, index 1 the phone's songs.
        return recorder.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.aliyun_music_list);
    }

    @Test
    public void musicChooserListsSearchesSortsDownloadsAndUsesASong() {
        AlivcSvideoRecordActivity recorder = openMusicChooser();
        ShowMusicFragment online = (ShowMusicFragment) recorder.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = musicPage(recorder, 0);
        assertEquals(4, list.getAdapter().getItemCount());

        online.search_edit.setText("rain");
        online.getView().findViewById(R.id.search_btn).performClick();
        awaitReplies();
        // The "rain" search narrows the four online songs to one, and the clear button then
        // restores the full list.
        assertEquals(1, list.getAdapter().getItemCount());
        online.getView().findViewById(R.id.iv_clear_search).performClick();
        awaitReplies();
        // Ascending order puts "Evening Aarti" first among the four online songs.
        online.applyFilterOnList(recorder.getString(R.string.ascending));
        assertEquals("Evening Aarti", text(row(list, 0), R.id.aliyun_music_name));

        row(list, 0).performClick();
        awaitReplies();
        // The row is fetched again after the reply, so the checks read the row as it is now bound:
        // the song's length as "00:03" and its visible Use button.
        View song = row(list, 0);
        assertEquals("00:03", text(song, R.id.txt_end_time));
        assertEquals(View.VISIBLE, song.findViewById(R.id.txt_use).getVisibility());
        song.findViewById(R.id.txt_use).performClick();
        // Use hides the chooser, shows the song's name on the recorder, and leaves a non-empty
        // file at musicPath.
        assertEquals(View.GONE, recorder.musicChooser.getVisibility());
        assertEquals("Music: Evening Aarti", recorder.text.getText().toString());
        assertTrue(new File(recorder.musicPath).length() > 0);
    }

    @Test
    public void musicChooserFilterSheetSortsThePageShown() {
        AlivcSvideoRecordActivity recorder = openMusicChooser();
        ArrayList<View> filter = new ArrayList<>();
        // The filter control is found by its label text in the recorder's window.
        recorder.getWindow().getDecorView().findViewsWithText(filter, recorder.getString(R.string.filter), View.FIND_VIEWS_WITH_TEXT);
        filter.get(0).performClick();
        RecyclerView sheet = (RecyclerView) CreateScreens.sheetView(recorder.getSupportFragmentManager(), R.id.recyler_view);
        assertEquals(recorder.getString(R.string.descending), text(row(sheet, 1), R.id.txt_item));
        row(sheet, 1).findViewById(R.id.bottom_sheet_item).performClick();
        // Descending order from the sheet puts Rain Song first and Evening Aarti fourth, the
        // reverse of the ascending check in the test above.
        assertEquals("Rain Song", text(row(musicPage(recorder, 0), 0), R.id.aliyun_music_name));
        assertEquals("Evening Aarti", text(row(musicPage(recorder, 0), 3), R.id.aliyun_music_name));
    }

    @Test
    public void musicChooserOpensAgainAfterTheRecorderIsRecreated() {
        ActivityController<AlivcSvideoRecordActivity> recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup();
        CreateScreens.button(recorder.get(), "Music").performClick();
        awaitReplies();
        // recreate builds a new recorder instance. Every later read goes through recorder.get(),
        // so it reaches that new instance rather than the old one.
        recorder.recreate(); // the phone is turned
        awaitReplies();
        CreateScreens.button(recorder.get(), "Music").performClick();
        awaitReplies();
        assertEquals(View.VISIBLE, recorder.get().musicChooser.getVisibility());
        // The chooser on the new instance shows again with all four online songs loaded.
        assertEquals(4, musicPage(recorder.get(), 0).getAdapter().getItemCount());
    }

    @Test
    public void onlineSongThatFailsToDownloadAfterTheRecorderIsLeft() {
        ActivityController<AlivcSvideoRecordActivity> recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class).setup();
        CreateScreens.button(recorder.get(), "Music").performClick();
        awaitReplies();
        synchronized (server.state()) {
            // With every .aac file removed from the server's media, the download started by the
            // row click below can only fail.
            server.state().media.keySet().removeIf(name -> name.endsWith(".aac")); // the songs' files are gone
        }
        row(musicPage(recorder.get(), 0), 0).performClick();
        // The recorder is destroyed before awaitReplies, so the failure arrives after it is gone.
        // The check is that no toast is shown then.
        recorder.pause().stop().destroy(); // the user leaves before the download ends
        awaitReplies();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void phoneSongFromTheLocalPageIsRecordedWithNoSoundId() throws Exception {
        // Storage is set up before the MediaStore row is inserted and the recorder opened.
        AppPrefs.initStorage(RuntimeEnvironment.getApplication());
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Phone Song");
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, "phone_song.aac");
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        try (Cursor row = phone.query(phone.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song), new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            row.moveToFirst(); // the file that MediaStore keeps the song in: the server's sound 2 copied there
            File file = new File(row.getString(0));
            // The folder MediaStore reports may not exist yet, so it is created before the copy,
            // which would otherwise fail.
            file.getParentFile().mkdirs();
            synchronized (server.state()) {
                Files.copy(server.state().media.get("sound_2.aac"), file.toPath());
            }
        }
        AlivcSvideoRecordActivity recorder = openMusicChooser();
        // Row 0 of the phone page is the inserted song, and its Use button is pressed directly.
        row(musicPage(recorder, 1), 0).findViewById(R.id.txt_use).performClick();
        assertEquals("Music: Phone Song", recorder.text.getText().toString());
        // Recording starts with the phone song. soundId stays null because a song from the phone
        // has no server sound id.
        assertNotNull(CreateScreens.record(recorder));
        assertNull(AppPrefs.soundId); // what Upload_Service sends as sound_id
    }

    @Test
    public void soundSearchWithoutResultShowsTheEmptyViewAndSays() {
        SearchFragment search = openSearchTab(2);
        SearchFragment.searchEdit.setText("zzz");
        search.searchButton.performClick();
        awaitReplies();
        SoundSearchFragment sounds = (SoundSearchFragment) search.adapter.fragments.get(2);
        // A search with no match shows empty_vw on the sound page and also posts a toast.
        assertEquals(View.VISIBLE, sounds.rootView.findViewById(R.id.empty_vw).getVisibility());
        assertEquals("No sound found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritingASoundNeedsLoginAndARealSound() {
        // The Sounds_GetSet has no fields set, and no user is logged in yet.
        VideoSound_A page = Robolectric.buildActivity(VideoSound_A.class,
                new Intent().putExtra("data", new Sounds_GetSet())).setup().get();
        page.favButton.performClick();
        // While logged out, the favourite tap starts Login_A instead of sending anything.
        assertEquals(Login_A.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login("103");
        page.favButton.performClick();
        awaitReplies();
        // Once user 103 is logged in, the tap on a sound with no id ends in the error toast and
        // leaves that user's favourites empty.
        assertEquals("Something went wrong, try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(), favourites("103"));
    }
}
