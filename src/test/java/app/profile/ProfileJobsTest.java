/*
 * Drives the signed-in user's own profile under Robolectric against the server behind
 * StubServerTest, and checks both the screens and the server's state. openProfileTab signs in
 * (skipped for null), opens MainMenuActivity and clicks tab 4. Later steps reach sub-screens
 * through the fragment in the activity's container, returned by shown. Prompts are
 * BottomSheetFragments answered by answerSheet, and overflow items are fired through the latest
 * PopupMenu's listener. Server results are read from server.state() while holding its lock. main
 * is reassigned by each openProfileTab and used by every later lookup in the same test.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.core.feature.profile.posts.VideosFragment;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.settings.ui.NotificationSettingsFragment;
import app.userprofile.videos.UserVideosFragment;
import app.util.ImagePreviewFragment;
import stubserver.StubState;
import testsupport.StubServerTest;

/** Own profile, editing, private videos, share, delete account, avatar, settings. */
public class ProfileJobsTest extends StubServerTest {

    private MainMenuActivity main;

    /** Opens the Profile tab of the main screen, as the signed-in user taps it. */
    private ProfileFragment2 openProfileTab(String userId) {
        // A null id opens the tab signed out, for the login-required test.
        if (userId != null) login(userId);
        main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        awaitReplies();
        return (ProfileFragment2) main.mainTabsFragment.pagerAdapter.getFragment(4);
    }

    private Fragment shown() {
        // Sub-screens such as the edit form, settings and preview replace the tabs in
        // R.id.container, so this is how a test reaches them.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a button (txt_apply = OK, txt_cancel = the other one) of the prompt sheet open in fm. */
    private static void answerSheet(FragmentManager fm, int button) {
        idle();
        BottomSheetFragment sheet = null;
        // Keeps the last BottomSheetFragment among fm's fragments. If several are attached, the
        // newest in that list is the one answered.
        for (Fragment f : fm.getFragments()) if (f instanceof BottomSheetFragment) sheet = (BottomSheetFragment) f;
        sheet.getView().findViewById(button).performClick();
        awaitReplies();
    }

    /** Picks an item of the profile's overflow menu. */
    private void overflow(ProfileFragment2 p, int item) {
        p.root.findViewById(R.id.profile_overflow_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener the profile registered on the menu is called with the chosen item, the same
        // path a real tap would take.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        awaitReplies();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View root, int id) {
        // awaitReplies after every tap lets any server request the tap started finish before the
        // test checks results.
        root.findViewById(id).performClick();
        awaitReplies();
    }

    @Test
    public void ownProfileShowsHeaderCountsAndPages() {
        ProfileFragment2 p = openProfileTab("101");
        assertEquals("asha", p.usernameTv.getText().toString());
        assertEquals("Dance every day", p.bio.getText().toString());
        // Following, fans and likes counts seeded for user 101 on the server: 1, 3 and 2.
        assertEquals("1 3 2", p.followingCount.getText() + " " + p.fansCounts.getText() + " " + p.likesCount.getText());
        // pages: liked (3 by asha), public (1), private (1)
        assertEquals("(3) (1) (1)", p.likedCount.getText() + " " + p.secondTabCount.getText() + " " + p.fourthTabCount.getText());
    }

    @Test
    public void editProfileChangesThePhotoAndSaves() throws Exception {
        ProfileFragment2 p = openProfileTab("101");
        tap(p.root, R.id.edit_profile_btn);
        ProfileEditFragment e = (ProfileEditFragment) shown();
        // The form is filled from the server's record: the first name, and the female option
        // checked.
        assertEquals("Asha true", e.firstNameInput.getText() + " " + e.femaleRadio.isChecked());

        // Change photo: gallery, then the crop screen, then the upload
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(e.getView(), R.id.upload_btn);
        // On this sheet, txt_cancel picks the gallery rather than the camera.
        answerSheet(e.getChildFragmentManager(), R.id.txt_cancel);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A real 20 by 20 PNG is written to the cache, so the cropper has a file it can decode.
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Accepting the gallery result makes the edit screen start the crop activity with the
        // picked image.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The cropper's first child shows the decoded bitmap; a width of 20 proves the picked file
        // reached it.
        assertEquals(20, ((BitmapDrawable) ((ImageView) screen.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick(); // Crop
        // The cropper's result is returned to main as the answer to the request it started, which
        // triggers the upload.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        awaitReplies();
        assertEquals(main.getString(R.string.image_update_successfully), ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            String pic = server.state().users.get("101").profilePic;
            // The server stores the avatar under a name starting avatar_101_, and the saved u_pic
            // preference must end with that name.
            assertTrue(pic.startsWith("avatar_101_") && AppPrefs.prefs.getString("u_pic", "").endsWith(pic));
        }
        // Remove photo after confirm
        tap(e.getView(), R.id.remove_btn);
        // Removing the photo happens only after the prompt is confirmed, and it clears the
        // server's picture to an empty string.
        answerSheet(e.getChildFragmentManager(), R.id.txt_apply);
        synchronized (server.state()) {
            assertEquals("", server.state().users.get("101").profilePic);
        }

        e.usernameInput.setText("asharao");
        e.bioInput.setText("Dance daily");
        tap(e.getView(), R.id.copyBtn);
        // copyBtn copies the current username field text, not the saved one, to the clipboard.
        assertEquals("asharao", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        tap(e.getView(), R.id.saveBtn);
        synchronized (server.state()) {
            StubState.User u = server.state().users.get("101");
            assertEquals("asharao Dance daily", u.username + " " + u.bio);
        }
        // The saved preference keeps the username with a leading @.
        assertEquals("@asharao", AppPrefs.prefs.getString("u_name", ""));
        assertTrue(shown() instanceof MainTabsFragment);
        // The profile header shows the new username without being reopened.
        assertEquals("asharao", p.usernameTv.getText().toString());
    }

    /** Opens the private tab and long-presses its first video, which starts the selection. */
    private static UserVideosFragment selectFirstPrivateVideo(ProfileFragment2 p) {
        // Tab 3 of the profile pager is the private-videos page.
        p.tabLayout.getTabAt(3).select();
        awaitReplies();
        UserVideosFragment grid = (UserVideosFragment) p.mPagerAdapter.fragments.get(3);
        // Measuring with unspecified specs and laying out at 1080 by 1920 creates the grid's child
        // views, so the first one can be long-pressed.
        grid.recyclerView.measure(0, 0);
        grid.recyclerView.layout(0, 0, 1080, 1920);
        grid.recyclerView.getChildAt(0).performLongClick();
        return grid;
    }

    @Test
    public void privateVideosAreDeletedAfterConfirmAndTheirTabCountDrops() {
        ProfileFragment2 p = openProfileTab("101");
        UserVideosFragment grid = selectFirstPrivateVideo(p);
        assertEquals("Selected :1", ((TextView) grid.actionMode.getCustomView().findViewById(R.id.action_bar_title)).getText());
        // The action mode's click callback is called directly with a null item, so the delete
        // prompt must open whatever item is passed.
        grid.selectionCallback.onActionItemClicked(grid.actionMode, null);
        answerSheet(grid.getChildFragmentManager(), R.id.txt_apply);
        synchronized (server.state()) {
            // Video 4 is user 101's only private video.
            assertFalse(server.state().videos.containsKey("4"));
        }
        assertEquals(View.VISIBLE, grid.emptyLayout.getVisibility());
        // The private count drops to 0, while the liked count stays at 3.
        assertEquals("(0) (3)", p.fourthTabCount.getText() + " " + p.likedCount.getText());
    }

    @Test
    public void aPrivateVideoThatCannotBeDeletedStillReloadsTheGridAndItsCount() {
        ProfileFragment2 p = openProfileTab("101");
        UserVideosFragment grid = selectFirstPrivateVideo(p);
        synchronized (server.state()) {
            server.state().deleteVideo("4"); // deleted meanwhile on another device
        }
        grid.selectionCallback.onActionItemClicked(grid.actionMode, null);
        answerSheet(grid.getChildFragmentManager(), R.id.txt_apply);
        // The server refuses the delete, so no deleted toast appears, yet the grid and its count
        // still reload to empty and (0).
        assertNotEquals(main.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, grid.emptyLayout.getVisibility());
        assertEquals("(0)", p.fourthTabCount.getText().toString());
    }

    @Test
    public void videoGridsListenForNewVideosOnceAfterTheProfileComesBack() {
        ProfileFragment2 p = openProfileTab("101");
        tap(p.root, R.id.edit_profile_btn);
        // Going back from the edit form brings the profile's grids back into view.
        main.onBackPressed();
        awaitReplies();
        assertTrue(shown() instanceof MainTabsFragment);
        // Counts the new-video receivers registered with the application. Returning must leave one
        // per grid, not a second set added on top of the first.
        long listening = shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof UserVideosFragment.NewVideoReceiver
                        || r.broadcastReceiver instanceof VideosFragment.NewVideoReceiver)
                .count();
        // liked, public and private grids (the liked one is a VideosFragment too)
        assertEquals(3, listening);
    }

    @Test
    public void shareProfileSendsTheProfileLink() {
        ProfileFragment2 p = openProfileTab("101");
        overflow(p, R.id.share_profile);
        // The started activity is a chooser; the send intent itself travels as its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the profile link carrying the user's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example/dip?userid=101"));
    }

    @Test
    public void deleteAccountRemovesTheUserAndLogsOut() {
        ProfileFragment2 p = openProfileTab("101");
        overflow(p, R.id.delete_account);
        // The confirmation here is a plain dialog, and delete_permanent confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_permanent).performClick();
        awaitReplies();
        synchronized (server.state()) {
            assertFalse(server.state().users.containsKey("101"));
        }
        // The default of true makes the check fail if the login flag was removed instead of set to
        // false.
        assertFalse(AppPrefs.prefs.getBoolean("is_login", true));
        assertEquals(main.getString(R.string.delete_account_successfully), ShadowToast.getTextOfLatestToast());
        // After the account is deleted, the main menu is started again.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarOpensInThePreview() {
        ProfileFragment2 p = openProfileTab("101");
        p.mProfileImage.performClick();
        awaitReplies();
        // Picasso batches its results for 200 ms of the (paused) clock before they reach the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReplies();
        ImagePreviewFragment preview = (ImagePreviewFragment) shown();
        // The preview gets the full URL, built from the server's base and the avatar path.
        assertEquals(server.baseUrl() + "/media/avatar_101.png", preview.imageUrl);
        // The progress bar is hidden only after the image has loaded.
        assertEquals(View.GONE, preview.progressBar.getVisibility());
    }

    @Test
    public void notificationSettingsLoadAndSave() {
        ProfileFragment2 p = openProfileTab("104");
        overflow(p, R.id.settings);
        tap(shown().getView(), R.id.notification_settings_layout);
        NotificationSettingsFragment s = (NotificationSettingsFragment) shown();
        // User 104 is seeded with like notifications off.
        assertFalse(s.likeNotiSwitch.isChecked());
        s.likeNotiSwitch.setChecked(true);
        tap(s.getView(), R.id.btnSave);
        synchronized (server.state()) {
            // The server stores the setting as the string "true".
            assertEquals("true", server.state().users.get("104").noti.get("like_noti"));
        }
        assertEquals(main.getString(R.string.setting_saved), ShadowToast.getTextOfLatestToast());

        // the server refuses the next save: the account was closed on another device meanwhile
        synchronized (server.state()) {
            // A deactivated account makes the server refuse the next save.
            server.state().users.get("104").deactivated = true;
        }
        s.likeNotiSwitch.setChecked(false);
        tap(s.getView(), R.id.btnSave);
        // A refused save shows the generic retry message instead of setting_saved.
        assertEquals(main.getString(R.string.something_went_wrong_try_again), ShadowToast.getTextOfLatestToast());
    }

    // ---- rules and error paths ----

    @Test
    public void profileTabAsksForLogin() {
        openProfileTab(null);
        assertEquals(Login_A.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With no one signed in, the tab click starts Login_A, and the selection stays on tab 0.
        assertEquals(0, MainTabsFragment.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void profileFormIsValidatedRejectedSavesShowTheReasonAndChangesNeedADiscard() {
        // edit_text_tv is a second way into the edit form.
        tap(openProfileTab("101").root, R.id.edit_text_tv);
        ProfileEditFragment e = (ProfileEditFragment) shown();
        e.usernameInput.setText("a");
        // A one-letter username fails the form's own check and is shown as the field's error; no
        // request is sent.
        tap(e.getView(), R.id.saveBtn);
        assertEquals(main.getString(R.string.enter_correct_username), e.usernameLayout.getError().toString());

        e.usernameInput.setText("ravi");
        tap(e.getView(), R.id.saveBtn);
        // A taken username passes the local check, but the server refuses it and its message is
        // shown as a toast.
        assertEquals("Username already exists", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            assertEquals("asha", server.state().users.get("101").username);
            // Only one edit_profile call reached the server, which proves the one-letter name was
            // stopped before any request.
            assertEquals(1, server.state().calls.stream().filter(c -> c.p().equals("edit_profile")).count());
        }

        e.bioInput.setText("changed");
        // With an unsaved bio change, back keeps the form open and shows a discard prompt instead
        // of leaving.
        main.onBackPressed();
        idle();
        assertTrue(shown() instanceof ProfileEditFragment);
        assertTrue(e.getChildFragmentManager().getFragments().get(0) instanceof BottomSheetFragment);
    }

    @Test
    public void aUserWithoutVideosGetsNoHeartsScreen() {
        synchronized (server.state()) {
            // Removing video 5 leaves user 104 with no videos.
            server.state().videos.remove("5");
        }
        tap(openProfileTab("104").root, R.id.liked_posts_saved_laout_user_profile_frag);
        // Opening the liked list with no videos only shows a toast, and the tabs stay in the
        // container.
        assertEquals(main.getString(R.string.no_video_yet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MainTabsFragment);
    }
}
