/*
 * Wraps each screen's layout in a shared root layout whose banner slot is filled by the ad handler
 * singleton, for activities and for fragments built on this activity. It also offers several
 * system-bar styling variants that take effect only on API 21 and up, passes full-screen ad
 * requests through to the same handler, and applies the saved language choice whenever a base
 * context is attached.
 */
package com.aliyun.svideo.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.core.session.AppPrefs;
import app.core.session.LocaleHelper;

import engine.app.adshandler.AHandler;
import engine.app.listener.AppFullAdsCloseListner;

public class BaseActivity extends AppCompatActivity {

    /**
     * Use instead of setContentView: the root layout must be set first so the stub and banner
     * container can be found, and the stub is inflated before the banner is added.
     */
    public void setBaseContentView(int layoutId) {
        setContentView(R.layout.root_fragment);
        ViewStub stub = findViewById(R.id.viewStub);
        stub.setLayoutResource(layoutId);
        stub.inflate();
        LinearLayout bnr = findViewById(R.id.adsbanner);
        bnr.addView(getBanner());
    }

    /**
     * Each call asks the handler for a header banner tied to this activity.
     */
    public View getBanner() {
        return AHandler.getInstance().getBannerHeader(this);
    }

    public View getBannerFooter() {
        return AHandler.getInstance().getBannerFooter(this);
    }

    public View getBannerRectangleAds() {
        return AHandler.getInstance().getBannerRectangle(this);
    }

    /**
     * For fragment onCreateView: inflates with attachToRoot false so the caller can return the
     * view, then swaps the stub for the given layout and adds a header banner.
     */
    public View getRootViewWithAds(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int layoutId) {

        View rootView = inflater.inflate(R.layout.root_fragment, container, false);
        ViewStub stub = rootView.findViewById(R.id.viewStub);
        stub.setLayoutResource(layoutId);
        stub.inflate();

        LinearLayout bnr = rootView.findViewById(R.id.adsbanner);
        bnr.addView(getBanner());
        return rootView;
    }

    /**
     * Same as getRootViewWithAds but fills the banner slot with the footer banner.
     */
    public View getRootViewWithBannerFooterAds(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int layoutId) {

        View rootView = inflater.inflate(R.layout.root_fragment, container, false);
        ViewStub stub = rootView.findViewById(R.id.viewStub);
        stub.setLayoutResource(layoutId);
        stub.inflate();

        LinearLayout bnr = rootView.findViewById(R.id.adsbanner);
        bnr.addView(getBannerFooter());
        return rootView;
    }

    /**
     * Clears translucent status so the colour set below is drawn instead of a scrim.
     */
    public void setStatusBarTest(Activity context) {
        Window window = context.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.black_20));
            window.setNavigationBarColor(context.getResources().getColor(R.color.black));
            // Replaces the flags set just above, but on this activity's own decor view, which is
            // the same view only when context is this activity.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        }
    }

    @TargetApi(21)
    public void setStatusBarGradiant(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(android.R.color.black));
            window.setNavigationBarColor(context.getResources().getColor(R.color.black));
            View decorView = window.getDecorView();
            // Reads the current flags and clears bits, so other system UI flags already set are
            // kept.
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;      // light icons
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(flags);
        }
    }


    @TargetApi(21)
    public void setStatusBarGradiantLightBlack(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.white));
            window.setNavigationBarColor(context.getResources().getColor(R.color.black));
            View decorView = window.getDecorView();
            // Only the light-status-bar bit is cleared; layout-stable and other flags stay as they
            // were.
            int flags = decorView.getSystemUiVisibility();

            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;     // light icons
            decorView.setSystemUiVisibility(flags);
        }
    }

    @TargetApi(21)
    public void setStatusBarColorGallery(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Adds translucent status alongside the colour, unlike the other variants, which clear
            // it or leave it untouched.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.black_20));
        }
    }


    public void setStatusBarGradiantNew(Activity context) {
        Window window = context.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(context.getResources().getColor(R.color.black));
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            // Passing the same value as mask sets only that bit and leaves the other window flags
            // alone.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // Assigns the whole flag set, dropping any earlier light-bar bits; immersive with
            // hide-navigation keeps the navigation bar hidden until the user swipes.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }


    public void showFullAds(boolean isBackShow) {
        AHandler.getInstance().showFullAds(this, isBackShow);
    }

    /**
     * The listener is handed to the ad handler so the caller can react once the full-screen ad
     * closes.
     */
    public void showFullAdsNew(boolean isBackShow, AppFullAdsCloseListner appFullAdsCloseListner) {
        AHandler.getInstance().showFullAdsNew(this, isBackShow, appFullAdsCloseListner);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Must come after super, since shared preferences need the base context; the static prefs
        // field is overwritten on every activity attach.
        AppPrefs.prefs = getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        // Falls back to position 0 when no language has been saved yet.
        int selectedLanguage = AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0);
        LocaleHelper.setAppLocale(this, selectedLanguage);

    }
}
