/*
 * Exercises the launcher screen Splash_A and what follows it, against the stub server. It covers
 * the terms checkbox gating the OK button, the launch ad that opens the main menu, and
 * worker-thread moves and deletes of old drafts and cached media. It also covers the language
 * picker with its restart, the promo and flag fetches, and links and notification payloads routed
 * to fragments in the main container. Each screen is built by hand from the intent the previous
 * one started, so the chain advances one activity at a time. openWith() and shown() serve the
 * notification cases, and the last test follows back at the root through the exit ad.
 */
package com.galrifen.mastivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aliyun.svideo.base.Constants;
import com.galrifen.languages.Activity.LanguageActivity;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;
import com.galrifen.mastivideo.launchfullAds.TransLaunchFullAdsActivity;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import app.chat.ui.ChatFragment;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.likes.UserVideosFragment;
import app.profile.ProfileFragment;
import engine.app.ui.ExitAdsActivity;
import testsupport.StubServerTest;

/** The launcher screen, its terms gate and fetches, the language, links and taps, exit. */
public class StartTest extends StubServerTest {
    @Test
    public void acceptedTermsLeadThroughTheLaunchAdToTheFiveTabs() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.termsCheckBox)).setChecked(true);
        splash.findViewById(R.id.ok_button).performClick();

        // With the terms ticked, OK starts TransLaunchFullAdsActivity with full_ads_type Launch
        // rather than the main menu directly.
        Intent launch = shadowOf(splash).getNextStartedActivity();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Launch", launch.getStringExtra("full_ads_type"));
        // Setting up the ad screen from that intent is what starts MainMenuActivity, read next
        // from the ad's own shadow.
        TransLaunchFullAdsActivity ad = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();

        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainMenuActivity.class, main).setup();
        // Idling lets the tabs fragment attach and fill its static tabLayout before the five tabs
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, MainTabsFragment.tabLayout.getTabCount());
    }

    @Test
    public void splashLeftForTheLaunchAdReleasesItsVideoPlayer() {
        ActivityController<Splash_A> splash = Robolectric.buildActivity(Splash_A.class).setup();
        // The player is kept in a local so its state can still be read once the splash has been
        // paused, stopped and destroyed.
        Player player = splash.get().playerView.getPlayer();
        ((CheckBox) splash.get().findViewById(R.id.termsCheckBox)).setChecked(true);
        splash.get().findViewById(R.id.ok_button).performClick();
        splash.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void splashMovesEveryOldDraftAndClearsEveryCachedVideo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPrefs.initStorage(app);
        // Three folders are used: the old drafts under DRAFTS_ROOT, Media in the external files
        // dir, and the cache-dir Drafts folder that receives the moved drafts. Four empty mp4
        // files go into each of the first two.
        File drafts = new File(AppPrefs.DRAFTS_ROOT + "/Drafts/");
        File media = new File(app.getExternalFilesDir(""), "Media");
        File moved = new File(Constants.SDCardConstants.getCacheDir(app) + "/Drafts/");
        moved.mkdirs();
        for (File dir : new File[]{drafts, media}) {
            dir.mkdirs();
            for (int i = 1; i <= 4; i++) {
                assertTrue(new File(dir, "video" + i + ".mp4").createNewFile());
            }
        }
        Robolectric.buildActivity(Splash_A.class).setup();
        // Polls up to 50 times at 100 ms, about five seconds in all, and stops early once both
        // source folders are empty.
        for (int i = 0; i < 50 && drafts.list().length + media.list().length > 0; i++) {
            Thread.sleep(100); // the splash moves and deletes them on worker threads
        }
        // All four drafts land in the moved folder while both sources end empty, so the media
        // files were deleted rather than moved.
        assertEquals(4, moved.list().length);
        assertEquals(0, drafts.list().length + media.list().length);
    }

    @Test
    public void untickedTermsOnlyToastAndAskAgainNextLaunch() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        splash.findViewById(R.id.ok_button).performClick();

        assertEquals("Please accept the terms of use", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // A second launch still shows mainLayout, so the refused click stored no acceptance of the
        // terms.
        Splash_A again = Robolectric.buildActivity(Splash_A.class).setup().get();
        assertEquals(View.VISIBLE, again.mainLayout.getVisibility());
    }

    @Test
    public void languagePickedOnTheSplashIsStoredAndShownAfterTheRestart() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        splash.languageText.performClick();
        // Tapping the language label starts LanguageActivity for a result, and that same intent is
        // reused to build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, pick.intent).setup().get();
        ListView list = languages.findViewById(com.galrifen.languages.R.id.languageList);
        // populateItems() lays out the list rows so child 1, the second language, can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();

        // The picked result is fed back to the splash by hand. It stores position 1 under
        // PREF_LANGUAGE_POSTION and starts a fresh Splash_A, which shows Hindi and leaves the
        // default locale at hi.
        shadowOf(splash).receiveResult(pick.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        assertEquals(1, AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0));
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(Splash_A.class.getName(), restart.getComponent().getClassName());
        Splash_A restarted = Robolectric.buildActivity(Splash_A.class, restart).setup().get();
        assertEquals("Hindi", restarted.languageText.getText().toString());
        assertEquals("hi", Locale.getDefault().getLanguage());
    }

    @Test
    public void splashFetchesThePromoAndTheFlagAndCachesItsVideo() {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM country in selects flag_in.png. The stale banner link old and the false banner
        // flag show that the fetch overwrites both.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        app.getSharedPreferences("pref_name", 0).edit().putString(AppPrefs.PREF_PROMO_BANNER_LINK, "old")
                .putBoolean("PREF_DISPLAY_PROMO_BANNERS", false).commit();
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        awaitReplies();

        assertEquals(server.baseUrl() + "/media/promo_banner.jpg", AppPrefs.prefs.getString(AppPrefs.PREF_PROMO_BANNER_LINK, ""));
        assertTrue(AppPrefs.prefs.getBoolean("PREF_DISPLAY_PROMO_BANNERS", false));
        assertEquals(server.baseUrl() + "/media/flag_in.png", AppPrefs.prefs.getString(AppPrefs.PREF_COUNTRY_FLAG, ""));
        // A nonempty splash.mp4 in the files dir shows the intro video was downloaded and cached.
        File video = new File(splash.getFilesDir(), "splash.mp4");
        assertTrue(video.length() > 0);

        // A second launch makes no further countryFlag request; the check counts countryFlag calls
        // among the server's recorded calls.
        Robolectric.buildActivity(Splash_A.class).setup();
        awaitReplies();
        synchronized (server.state()) {
            assertEquals(1, server.state().calls.stream().filter(c -> c.p().equals("countryFlag")).count());
        }
    }

    @Test
    public void videoNotificationTapOfAReturningUserEndsOnTheVideo() {
        // With first_time true, the splash shows introLayout instead of the terms. Six seconds of
        // idle time then let its delayed step start the launch ad.
        AppPrefs.prefs.edit().putBoolean("first_time", true).commit();
        Intent tap = new Intent().putExtra("video_id", "3").putExtra("PARAM_FROM_NOTI", true);
        Splash_A splash = Robolectric.buildActivity(Splash_A.class, tap).setup().get();
        assertEquals(View.VISIBLE, splash.introLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent launch = shadowOf(splash).getNextStartedActivity();
        TransLaunchFullAdsActivity ad = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
        Intent watch = shadowOf(ad).getNextStartedActivity();
        assertEquals(WatchVideos_F.class.getName(), watch.getComponent().getClassName());
        Robolectric.buildActivity(WatchVideos_F.class, watch).setup();
        awaitReplies();
        synchronized (server.state()) {
            // The video id from the notification extras reaches the showAllVideos request that
            // WatchVideos_F sends.
            assertTrue(server.state().calls.stream().anyMatch(c -> c.p().equals("showAllVideos")
                    && c.params().get("video_id").getAsString().equals("3")));
        }
    }

    @Test
    public void profileLinkOpensThatProfileOverTheTabs() throws Exception {
        // The link parses as a VIEW intent whose data carries userid=102. After the same terms and
        // ad chain, it ends as a ProfileFragment in the container with user_id 102.
        Intent link = Intent.parseUri("https://videoapp.example/u?userid=102#Intent;action=android.intent.action.VIEW;end", 0);
        Splash_A splash = Robolectric.buildActivity(Splash_A.class, link).setup().get();
        ((CheckBox) splash.findViewById(R.id.termsCheckBox)).setChecked(true);
        splash.findViewById(R.id.ok_button).performClick();

        Intent launch = shadowOf(splash).getNextStartedActivity();
        TransLaunchFullAdsActivity ad = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("102", shown(main).getArguments().getString("user_id"));
    }

    @Test
    public void notificationPayloadsGoWhereTheTabsSendThem() {
        login("101");
        // A message payload shows ChatFragment, and after 1.5 s the tab bar has selected position
        // 3.
        assertTrue(shown(openWith("{\"action_type\":\"message\",\"senderid\":\"102\"}")) instanceof ChatFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, MainTabsFragment.tabLayout.getSelectedTabPosition());
        // A like addressed to the logged-in user 101 shows UserVideosFragment, and a follow from
        // 103 shows a fragment whose user_id is that sender.
        assertTrue(shown(openWith("{\"action_type\":\"like\",\"receiverid\":\"101\"}")) instanceof UserVideosFragment);
        Fragment follow = shown(openWith("{\"action_type\":\"follow\",\"senderid\":\"103\"}"));
        assertEquals("103", follow.getArguments().getString("user_id"));

        MainMenuActivity main = openWith("{\"action_type\":\"comment\",\"video_id\":\"3\"}");
        // A comment payload leads, after 500 ms, to a started activity carrying the video id with
        // OPEN_COMMENT_ON_WATCH_VIDEO set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals("3", watch.getStringExtra("video_id"));
        assertTrue(watch.getBooleanExtra("OPEN_COMMENT_ON_WATCH_VIDEO", false));
    }

    /** The main screen as TransLaunchFullAdsActivity opens it for a tapped push notification. */
    private static MainMenuActivity openWith(String data) {
        // The extras follow those the ad screen passes on: click_type deeplink, a click_value, and
        // the notification JSON under data.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
                .putExtra("click_type", "deeplink").putExtra("click_value", "x").putExtra("data", data);
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
        // Idling lets the payload's fragment transaction commit before shown() looks in the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment shown(MainMenuActivity main) {
        // Returns whatever fragment currently sits in R.id.container, or null when it holds none.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void backAtTheRootGoesThroughTheExitAdToTheExitPrompt() {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back at the root starts the ad screen with full_ads_type Exit, and that screen in turn
        // starts ExitAdsActivity.
        main.onBackPressed();

        Intent exitAd = shadowOf(main).getNextStartedActivity();
        assertEquals("Exit", exitAd.getStringExtra("full_ads_type"));
        TransLaunchFullAdsActivity ad = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, exitAd).setup().get();
        Intent prompt = shadowOf(ad).getNextStartedActivity();
        assertEquals(ExitAdsActivity.class.getName(), prompt.getComponent().getClassName());
        ExitAdsActivity exit = Robolectric.buildActivity(ExitAdsActivity.class, prompt).setup().get();
        // The share button starts a chooser wrapping an ACTION_SEND intent and finishes the exit
        // screen.
        exit.findViewById(app.pnd.adshandler.R.id.exit_share_app).performClick();
        Intent chooser = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(exit.isFinishing());
    }
}
