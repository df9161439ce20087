/*
 * Shows an exit prompt whose buttons either close it, hand off to Utils helpers for feedback,
 * sharing or more apps, open a rate-us dialog, or end the app. onCreate decides once whether the
 * rectangle banner area appears. It shows only when the Slave flag equals the string "true",
 * nothing has been purchased and the network is connected. The button methods take a View, the
 * signature that layout click bindings use.
 */
package engine.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.pnd.adshandler.R;

import engine.app.adshandler.AHandler;
import engine.app.adshandler.PromptHander;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class ExitAdsActivity extends AppCompatActivity {
    public static boolean isThinkCodersBack;

    public void closeExitPromptExit(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.exit_layout);

        LinearLayout ads_layout = (LinearLayout) findViewById(R.id.exit_ads_layout);
        LinearLayout ads = (LinearLayout) findViewById(R.id.exit_ads);

        // A null flag or any value other than exactly "true" hides the ad area; the match is
        // case-sensitive, so "TRUE" also hides it.
        if (Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT == null || !Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT.equals("true")) {
            ads_layout.setVisibility(View.GONE);

        } else {
            if ((Slave.hasPurchased(this) || !Utils.isNetworkConnected(this))) {
                ads_layout.setVisibility(View.GONE);
            } else {
                ads_layout.setVisibility(View.VISIBLE);
                // The banner view goes into the inner container, while visibility is toggled on
                // its parent.
                ads.addView(AHandler.getInstance().getBannerRectangle(this));
            }
        }
    }

    public void sendFeedbackExit(View view) {
        // finish() only schedules closing, so the Utils call below still runs with this activity
        // as its Context.
        finish();
        new Utils().sendFeedback(this);
    }

    public void shareAppExit(View view) {
        finish();
        new Utils().shareUrl(this);
    }

    public void moreAppsExit(View view) {
        finish();
        new Utils().moreApps(this);
    }

    public void rateUSExit(View view) {
        // This is the only button besides the cross that does not call finish, so the prompt stays
        // behind the rating dialog.
        PromptHander promptHander = new PromptHander();
        promptHander.rateUsDialog(true, this);
    }

    public void appExitExit(View view) {
        // Closes this activity and those below it in the task that share its affinity, exiting the
        // app rather than just this prompt.
        finishAffinity();
    }
}
