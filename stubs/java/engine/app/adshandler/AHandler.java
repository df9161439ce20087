// Stand-in for the engine ads SDK's AHandler, which is not served: no ad network, so banners are empty views and full-screen ads close at once.
package engine.app.adshandler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import engine.app.inapp.BillingListActivity;
import engine.app.listener.AppFullAdsCloseListner;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.server.v2.Slave;
import engine.app.ui.ExitAdsActivity;

public class AHandler {

    private static AHandler instance;

    public static synchronized AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    // Each call gives a new empty container, so callers may add it to their own parent. As in the
    // SDK, a user who has purchased (Slave.hasPurchased) gets no banner: the container is hidden.
    public View getBannerHeader(Activity activity) {
        return banner(activity);
    }

    public View getBannerFooter(Activity activity) {
        return banner(activity);
    }

    public View getBannerRectangle(Activity activity) {
        return banner(activity);
    }

    private static View banner(Activity activity) {
        View banner = new LinearLayout(activity);
        banner.setVisibility(Slave.hasPurchased(activity) ? View.GONE : View.VISIBLE);
        return banner;
    }

    // Nothing is cached, so onCacheFullAd is never reported.
    public void v2CallOnSplash(Activity activity, OnCacheFullAdLoaded listener) {
    }

    public void showFullAds(Activity activity, boolean isBackShow) {
    }

    public void showFullAdsNew(Activity activity, boolean isBackShow, AppFullAdsCloseListner listener) {
        if (listener != null) {
            listener.onFullAdClosed();
        }
    }

    public void handle_launch_For_FullAds(Activity activity, AppFullAdsCloseListner listener) {
        if (listener != null) {
            listener.onFullAdClosed();
        }
    }

    public void handle_exit_fullads(Activity activity, AppFullAdsCloseListner listener) {
        if (listener != null) {
            listener.onFullAdClosed();
        }
    }

    public void showExitPrompt(Activity activity) {
        activity.startActivity(new Intent(activity, ExitAdsActivity.class));
    }

    public void showRemoveAdsPrompt(Activity activity) {
        activity.startActivity(new Intent(activity, BillingListActivity.class));
    }
}
