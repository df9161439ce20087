/*
 * Robolectric tests of the interests picker run against the seeded stub server. Each test logs in
 * a seed user and opens InterestsFragment, either from the settings screen or from the post
 * screen's more_interests control. It then clicks chips and the done or close controls. The
 * outcome is read from the server's stored user, the latest toasts or the post screen's interest
 * adapter. Every click that starts an HTTP call is followed by awaitReplies, because the replies
 * are handled only when the main looper is idled.
 */
package d.s.b.interests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.Video_Recording.Post_Video_A;
import com.galrifen.mastivideo.Video_Recording.CreateScreens;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.settings.ui.SettingsFragment;
import testsupport.StubServerTest;

/** The interests editor and the post screen's interests step: picking interests, at least three. */
public class InterestsJobsTest extends StubServerTest {

    /** The editor outside upload mode, as the Interests entry of the settings screen opens it. */
    private InterestsFragment openEditor() {
        FragmentActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        // commitNow attaches the settings fragment at once, so getView below is not null when its
        // Interests row is clicked.
        main.getSupportFragmentManager().beginTransaction().add(app.pnd.adshandler.R.id.container, settings).commitNow();
        settings.getView().findViewById(app.pnd.adshandler.R.id.interests_settings_layout).performClick();
        // The row click puts the editor in the container, and the editor loads the interest list
        // over HTTP; waiting lets the chips be built before the caller counts them.
        awaitReplies();
        return (InterestsFragment) main.getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);
    }

    /**
     * Each child of chipGroup wraps its Chip in an item layout, so the Chip is looked up by id
     * inside the i-th child.
     */
    private static Chip chip(InterestsFragment f, int i) {
        return f.chipGroup.getChildAt(i).findViewById(app.pnd.adshandler.R.id.chip);
    }

    private List<String> savedInterests(String user) {
        synchronized (server.state()) {
            return server.state().users.get(user).interests;
        }
    }

    @Test
    public void editorPreselectsTheSavedInterestsAndSavesTheChangedChoice() {
        login("101");
        InterestsFragment editor = openEditor();
        assertEquals(6, editor.chipGroup.getChildCount());
        assertTrue(chip(editor, 0).isChecked());

        // After these two clicks exactly three interests are checked, the minimum, so done saves
        // them: the seed choice without chip 0's interest and with chip 3's gives the ids 2, 3, 4.
        chip(editor, 0).performClick(); // Dance off
        chip(editor, 3).performClick(); // Comedy on
        editor.doneLayout.performClick();
        awaitReplies();
        assertEquals(List.of("2", "3", "4"), savedInterests("101"));
        assertEquals("Interests saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerThanThreeInterestsAreNeitherSavedNorClosed() {
        login("103");
        InterestsFragment editor = openEditor();
        // User 103 starts with no saved interests, so two clicks leave two checked. Done and close
        // are then each refused with a toast, which gives the count of two, and the editor stays
        // added.
        chip(editor, 0).performClick();
        chip(editor, 1).performClick();
        editor.doneLayout.performClick();
        editor.closeButton.performClick();
        awaitReplies();

        assertEquals(editor.getString(com.aliyun.svideo.base.R.string.select_3_interests), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(savedInterests("103").isEmpty());
        assertTrue(editor.isAdded());
    }

    @Test
    public void postScreenSeeMoreReplacesItsInterestsWithThePickedOnes() throws Exception {
        login("101");
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, CreateScreens.postScreen(server, null)).setup().get();
        awaitReplies();
        post.more_interests.performClick();
        awaitReplies();
        InterestsFragment picker = (InterestsFragment) post.getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);

        // Four items after done means the picked set replaced the adapter's list: the three the
        // post screen showed, plus Sports. Done also removes the picker.
        chip(picker, 5).performClick(); // Sports
        picker.doneLayout.performClick();
        awaitReplies();
        assertEquals(4, post.interestAdapter.getItemCount());
        assertFalse(picker.isAdded());
    }

    @Test
    public void seeMoreWhenTheInterestsCannotBeLoadedShowsNoChipsAndKeepsThePostScreen() throws Exception {
        login("101");
        Post_Video_A post = Robolectric.buildActivity(Post_Video_A.class, CreateScreens.postScreen(server, null)).setup().get();
        awaitReplies();
        server.stop(); // the connection drops: the interests call fails
        post.more_interests.performClick();
        awaitReplies();
        InterestsFragment picker = (InterestsFragment) post.getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);
        // With the request failed, the picker is still shown but builds no chips, and the post
        // screen keeps the three interests it had loaded.
        assertEquals(0, picker.chipGroup.getChildCount());
        assertEquals(3, post.interestAdapter.getItemCount());
    }
}
