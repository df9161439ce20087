/*
 * Hosts the app's root fragment and process-wide session values. onCreate loads the user id and
 * push token into the static fields and stores the token. It then either creates MainTabsFragment
 * or recovers the one the system restored, and defers launch extras to a posted runnable. Back
 * presses first let editing screens cancel, then pop the fragment back stack, then let the tabs
 * handle it, and only at the root open the exit ad.
 */
package com.galrifen.mastivideo.Main_Menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.aliyun.svideo.base.BaseActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.launchfullAds.TransLaunchFullAdsActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.profile.ProfileEditFragment;
import app.settings.ui.NotificationSettingsFragment;
import app.settings.ui.VideoPrivacyFragment;

/**
 * The main screen: MainTabsFragment in R.id.container, with R.id.MainMenuComment above it for the
 * comments sheet. The static fields are shared state that the pages read.
 */
public class MainMenuActivity extends BaseActivity {
    /** Home feed type sent with the feed requests: "related" or "following". */
    public static String feedType = "related";
    /** The push token sent with the feed requests. */
    public static String token;
    /** The signed-in user's id ("u_id"). */
    public static String fbId;
    /** The signed-in user's following count, as the profile last loaded it. */
    public static String followingCount;
    /** Set when the home feed must reload the next time it resumes. */
    public static boolean reloadNeeded = false;

    /**
     * Either the fragment added in onCreate or the restored one; handleLaunchExtras and
     * onBackPressed check it for null.
     */
    public MainTabsFragment mainTabsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        fbId = AppPrefs.prefs.getString("u_id", "");
        // The static token survives activity re-creation, so it is fetched once per process;
        // getToken returns null while no token has been generated, which leaves the field null so
        // a later onCreate tries again.
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        // Stored on every launch, overwriting the previous device_token.
        AppPrefs.prefs.edit().putString("device_token", token).commit();

        if (savedInstanceState == null) {
            mainTabsFragment = new MainTabsFragment();
            // commitNow adds the fragment synchronously, so mainTabsFragment is attached before
            // the posted extras run.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mainTabsFragment).commitNow();
        } else {
            // After re-creation the manager has already restored the fragment, so no second one is
            // added on top.
            mainTabsFragment = (MainTabsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The tabs exist only once the fragment's activity-created step has run, so the
        // forwarded extras are handled after this frame.
        final Intent intent = getIntent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleLaunchExtras(intent);
            }
        });
    }

    /**
     * "deeplink" clicks come from a profile link (click_value = user id) or from a push tap, whose
     * payload is in "data" (video_id, senderid, receiverid, action_type).
     */
    public final void handleLaunchExtras(Intent intent) {
        // Extras are dropped when the tabs are missing or detached, since both handlers call into
        // the fragment.
        if (intent == null || mainTabsFragment == null || !mainTabsFragment.isAdded()) {
            return;
        }
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        String data = intent.getStringExtra("data");
        // Only "deeplink" clicks, matched without regard to case, are routed, and a push payload
        // in data wins over click_value when both are present.
        if ("deeplink".equalsIgnoreCase(clickType)) {
            if (data != null) {
                mainTabsFragment.handleNotificationIntent(data);
            } else if (clickValue != null) {
                mainTabsFragment.showUserProfile(clickValue, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // An editing screen with unsaved changes shows its discard prompt and keeps the screen.
        if (current instanceof ProfileEditFragment && !((ProfileEditFragment) current).confirmDiscard()) {
            return;
        }
        if (current instanceof NotificationSettingsFragment && !((NotificationSettingsFragment) current).confirmDiscardChanges()) {
            return;
        }
        if (current instanceof VideoPrivacyFragment && !((VideoPrivacyFragment) current).confirmDiscard()) {
            return;
        }
        // When screens sit on the back stack, back pops the top one; otherwise a true result from
        // handleBack means the tabs used the press.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mainTabsFragment == null || !mainTabsFragment.handleBack()) {
            // At the root, back goes through the exit ad to the exit prompt.
            Intent intent = new Intent(this, TransLaunchFullAdsActivity.class);
            // The extra marks this launch as the exit case for TransLaunchFullAdsActivity.
            intent.putExtra("full_ads_type", "Exit");
            startActivity(intent);
        }
    }
}
