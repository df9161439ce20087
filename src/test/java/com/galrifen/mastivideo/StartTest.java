package com.galrifen.mastivideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.launchfullAds.TransLaunchFullAdsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.fragment.MainTabsFragment;
import testsupport.StubServerTest;

/** S1: the launcher screen, its terms gate, the launch ad and the main tabs. */
public class StartTest extends StubServerTest {
    @Test
    public void acceptedTermsLeadThroughTheLaunchAdToTheFiveTabs() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.termsCheckBox)).setChecked(true);
        splash.findViewById(R.id.ok_button).performClick();

        Intent launch = shadowOf(splash).getNextStartedActivity();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Launch", launch.getStringExtra("full_ads_type"));
        TransLaunchFullAdsActivity ad = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();

        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainMenuActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, MainTabsFragment.tabLayout.getTabCount());
    }

    @Test
    public void untickedTermsOnlyToast() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        splash.findViewById(R.id.ok_button).performClick();

        assertEquals("Please accept the terms of use", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
