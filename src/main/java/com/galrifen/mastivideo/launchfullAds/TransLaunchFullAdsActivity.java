/*
 * A screen shown between other screens to display a full-screen launch or exit ad and then move
 * on. onCreate reads the ad type from the intent. Offline, or for a type other than "Launch" or
 * "Exit", it moves on at once through gotoNextActivity. Otherwise it asks the ad handler for the
 * matching ad, and the close callback finishes this screen and then opens the main menu or shows
 * the exit prompt. Back presses skip the wait and take the same path as gotoNextActivity.
 */
package com.galrifen.mastivideo.launchfullAds;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.pnd.adshandler.R;

import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import core.common.util.config.AppConfigHolder;

import engine.app.adshandler.AHandler;
import engine.app.listener.AppFullAdsCloseListner;
import engine.app.serviceprovider.Utils;

public class TransLaunchFullAdsActivity extends AppCompatActivity {


    public String fullAdsType;
    public String nextActivityName;
    public ProgressBar progressBar;
    public boolean isForceAd;
    public AppConfigHolder adsHelper;

    @Override
    public void onBackPressed() {
        gotoNextActivity();
    }

    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_full_ads_activity);
        adsHelper = AppConfigHolder.getInstance();

        Intent intent = getIntent();
        if (intent != null) {

            fullAdsType = intent.getStringExtra("full_ads_type");
            // The next activity name and force flag are read only when the type is "navigation",
            // compared case-insensitively.
            if (fullAdsType != null && fullAdsType.equalsIgnoreCase("navigation")) {

                nextActivityName = intent.getStringExtra("activity_after_fullads");

                isForceAd = intent.getBooleanExtra("is_Force", false);
            }
        }

        progressBar = findViewById(com.facebook.R.id.progress_bar);


        boolean isConnected = Utils.isNetworkConnected(this);
        if (!isConnected) {
            gotoNextActivity();
        } else {

            if (fullAdsType != null && fullAdsType.equalsIgnoreCase("Launch")) {

                AHandler.getInstance().handle_launch_For_FullAds(this, new AppFullAdsCloseListner() {
                    @Override
                    public void onFullAdClosed() {
                        
                        finish();
                        openActivity(MainMenuActivity.class);
                    }
                });

            } else if (fullAdsType != null && fullAdsType.equalsIgnoreCase("Exit")) {

                AHandler.getInstance().handle_exit_fullads(this, new AppFullAdsCloseListner() {
                    @Override
                    public void onFullAdClosed() {
                        
                        finish();
                        AHandler.getInstance().showExitPrompt(
                                TransLaunchFullAdsActivity.this);
                    }
                });

            } else {
                // No ad is requested for "navigation" or a missing type, so the screen moves on
                // at once, as it does offline.
                gotoNextActivity();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Before starting anything, this cancels the notification whose id came in the intent, using 0
     * when the extra is absent. A notification intent with a video id opens the video screen with
     * its comment flag instead of nextActivityClass. Any other intent with extras copies all of
     * them to the new screen. If getIntent() is null, nothing starts.
     */
    public final void openActivity(Class<?> nextActivityClass) {


        Intent mainIntent;

        mainIntent = new Intent(TransLaunchFullAdsActivity.this, nextActivityClass);

        if (getIntent() != null) {


            String video_id = getIntent().getStringExtra("video_id");
            boolean isForNotification = getIntent().getBooleanExtra("PARAM_FROM_NOTI",false);
            int param_from_noti_id  = getIntent().getIntExtra("PARAM_FROM_NOTI_ID",0);
            boolean isTOJumpToComment = getIntent().getBooleanExtra("OPEN_COMMENT_ON_WATCH_VIDEO",false);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(param_from_noti_id);

            if(isForNotification && video_id != null){
                Intent intent = new Intent(TransLaunchFullAdsActivity.this, WatchVideos_F.class);
                intent.putExtra("video_id", video_id);
                intent.putExtra("PARAM_FROM_NOTI",isForNotification);
                intent.putExtra("OPEN_COMMENT_ON_WATCH_VIDEO",isTOJumpToComment);
                startActivity(intent);
            }else if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                mainIntent.putExtras(bundle);
                // The intent is cleared after its extras are copied, so a later call on this
                // instance finds no intent and starts nothing.
                setIntent(null);
                startActivity(mainIntent);

            }
            else {
                startActivity(mainIntent);
            }
        }

    }

    

    /**
     * Only "Launch" opens a screen and only "Exit" shows the exit prompt. "navigation", any other
     * type and a missing type just finish, which returns to the screen underneath.
     */
    public final void gotoNextActivity() {

        if (fullAdsType != null && fullAdsType.equalsIgnoreCase("Launch")) {
            openActivity(MainMenuActivity.class);
            finish();
        } else if (fullAdsType != null && fullAdsType.equalsIgnoreCase("Exit")) {
            AHandler.getInstance().showExitPrompt(this);
            finish();
        } else if (fullAdsType != null && fullAdsType.equalsIgnoreCase("navigation")) {
 
            finish();
        } else {
            
            finish();
        }
    }

}
