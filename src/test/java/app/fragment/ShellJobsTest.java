/*
 * Drives the main activity under Robolectric against the test server to check tab switching, the
 * login gates on the notifications and profile tabs, the network gate on search, sign-in through
 * the picker activity, and logout. Each test builds the activity with start(), which keeps the
 * controller in a field so that later steps can read started intents or cycle the lifecycle. tap()
 * clicks a tab's custom view and then drains the main looper, so the click's effects are visible
 * before the assertions run. Tab state is read through the static tab layout on MainTabsFragment,
 * so it always reflects the activity built last.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;

import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.core.session.AppPrefs;
import app.home.HomeFragment;
import app.profile.ProfileFragment2;
import stubserver.StubState;
import testsupport.StubServerTest;

/** The main tabs and their gates, login and logout. */
public class ShellJobsTest extends StubServerTest {
    /**
     * Set by start(). Later steps in the same test use it to read the activity's started intents
     * and to pause and resume it.
     */
    private ActivityController<MainMenuActivity> controller;

    private MainMenuActivity start() {
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // setup() posts work to the main looper. Idling runs that work, so the pager's fragments
        // exist before a test reaches into them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void tap(int tab) {
        // Clicks the tab's custom view rather than selecting the tab, so the activity's own click
        // handling, with its login and network checks, decides whether the selection changes.
        MainTabsFragment.tabLayout.getTabAt(tab).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesThePagesOwnScreenFirstAndASignedInUserSwitchesTabs() {
        login("101");
        synchronized (server.state()) {
            // Removing user 101's followings makes the Following label open a page inside the home
            // fragment instead of a feed.
            server.state().follows.remove("101");
        }
        // followingCount is static, so a value left by an earlier test would otherwise decide what
        // the Following label does.
        MainMenuActivity.followingCount = null;
        MainMenuActivity main = start();
        HomeFragment home = (HomeFragment) main.mainTabsFragment.getPagerAdapter().getFragment(0);
        home.getView().findViewById(R.id.likeText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page went onto the home fragment's child back stack, which back must empty before it
        // does anything else.
        assertEquals(1, home.getChildFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getChildFragmentManager().getBackStackEntryCount());
        // Back only popped the inner page: no activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(1);
        assertEquals(1, MainTabsFragment.tabLayout.getSelectedTabPosition());
        tap(3);
        assertEquals(3, MainTabsFragment.tabLayout.getSelectedTabPosition());
        tap(4);
        assertEquals(4, MainTabsFragment.tabLayout.getSelectedTabPosition());
        // Tab 0 is clicked through its plain tab view, and the selection is checked without idling
        // the looper.
        MainTabsFragment.tabLayout.getTabAt(0).view.performClick();
        assertEquals(0, MainTabsFragment.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void notificationsAndProfileNeedLoginAndSearchNeedsTheNetwork() {
        start();
        tap(3);
        // A guest tapping tab 3 or 4 gets the login screen, and the selection stays on tab 0.
        assertEquals(Login_A.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        tap(4);
        assertEquals(Login_A.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MainTabsFragment.tabLayout.getSelectedTabPosition());

        Context app = RuntimeEnvironment.getApplication();
        // With no active network the connectivity check fails, so tapping search shows a dialog
        // instead of switching tabs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MainTabsFragment.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void signInFromTheProfileTabRegistersTheUserAndShowsTheProfile() {
        MainMenuActivity main = start();
        tap(4);
        // The login activity is built from the intent the profile tab started, so it receives the
        // same extras.
        Login_A login = Robolectric.buildActivity(Login_A.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.google_btn).performClick();
        // The Google button starts sign-in for a result. The test drives the picker itself and
        // hands its result back.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SignInStandInActivity.class, signIn.intent).setup().get();
        // The picker's content is a form: the name field is child 0, the email field child 1, and
        // the submit button child 2.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Kiran Rao");
        ((EditText) form.getChildAt(1)).setText("kiran@example.com");
        form.getChildAt(2).performClick();
        // Delivers the picker's result code and data to the login screen, as the system would
        // after the picker finishes.
        shadowOf(login).receiveResult(signIn.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitReplies();

        // u_id is stored from the server's registration reply, so it keys the user the server just
        // created.
        String id = AppPrefs.prefs.getString("u_id", "");
        synchronized (server.state()) {
            StubState.User user = server.state().users.get(id);
            assertEquals("kiran@example.com", user.email);
            assertEquals(user.username, AppPrefs.prefs.getString("u_name", ""));
        }
        assertTrue(AppPrefs.prefs.getBoolean("is_login", false));
        // l_name is the second word of the name typed into the form.
        assertEquals("Rao", AppPrefs.prefs.getString("l_name", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // Pausing and resuming lets the main screen act on the new login. The selection then lands
        // on the profile tab that asked for it.
        controller.pause().resume();
        assertEquals(4, MainTabsFragment.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void logoutFromTheProfileMenuAfterConfirmClearsTheLoginAndRestarts() {
        login("101");
        MainMenuActivity main = start();
        tap(4);
        ProfileFragment2 profile = (ProfileFragment2) main.mainTabsFragment.getPagerAdapter().getFragment(4);
        profile.mProfileOverflowImg.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the log-out item, because the shadowed
        // popup is never drawn.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.log_out));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing log out only asks for confirmation, so the login flag is still set.
        assertTrue(AppPrefs.prefs.getBoolean("is_login", false));

        // The confirmation dialog is the newest child fragment of the profile fragment.
        DialogFragment confirm = (DialogFragment) profile.getChildFragmentManager().getFragments().get(profile.getChildFragmentManager().getFragments().size() - 1);
        confirm.getDialog().findViewById(R.id.txt_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.prefs.getBoolean("is_login", false));
        // The default "x" separates a cleared id, which reads as an empty string, from a missing
        // key.
        assertEquals("", AppPrefs.prefs.getString("u_id", "x"));
        assertTrue(main.isFinishing());
        // After logout the activity finishes and a fresh main activity is started, not the login
        // screen.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
