/*
 * Runs the app's launch screen. It plays a looping splash video, showing a still image while the
 * player buffers, and asks new users to accept the terms. It lets the language be changed, then
 * hands off to the full-screen ad launch activity with the incoming intent's extras. onCreate
 * drives everything: it applies the saved locale and window style, builds the player, starts two
 * file-housekeeping threads and fires network requests whose results land only in shared
 * preferences. AppPrefs.prefs is assigned in onCreate, and the other methods and callbacks here
 * read it afterwards. Leaving the screen goes through launchFullAds, which finishes this activity,
 * while onDestroy cancels the delayed launch and releases the player.
 */
package com.galrifen.mastivideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.pnd.adshandler.R;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.Constants;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.languages.Activity.LanguageActivity;
import com.galrifen.mastivideo.launchfullAds.TransLaunchFullAdsActivity;

import app.core.session.AppPrefs;
import app.core.session.Language;
import app.core.session.LocaleHelper;
import app.util.DateUtils;
import core.common.util.config.AppConfigHolder;
import app.common.HttpClient;
import app.common.StringCallback;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.rest.rest_utils.RestUtils;
import engine.app.serviceprovider.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash_A extends BaseActivity {
    public ImageView splashImage;
    public CheckBox termsCheckBox;
    public PlayerView playerView;
    /**
     * imageMode and videoMode are the two values compared against displayMode. With the initial
     * videoMode value, onCreate shows the player view and hides the image, though the player
     * listener can still bring the image back while buffering.
     */
    public int imageMode = 1;
    public int videoMode = 2;
    public int displayMode = videoMode;
    public TextView languageText;
    /**
     * Created only on the returning-user path in onCreate, so it stays null on a first launch;
     * onDestroy checks for that before removing the task.
     */
    public Handler delayHandler;
    public RelativeLayout mainLayout;
    public RelativeLayout introLayout;
    /**
     * Filled by handleIntent from the "userid" query parameter of a VIEW intent, and forwarded by
     * launchFullAds only when non-empty.
     */
    public String deepLinkUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is not the root of its task finishes before any view is looked up, so
        // every view field stays null; the null checks in onDestroy cover that case.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        applyWindowStyle(this, R.drawable.card_tumb_title);
        // Assigned before anything else runs, because every later read of AppPrefs.prefs in this
        // class and its callbacks goes through this static field.
        AppPrefs.prefs = getSharedPreferences("pref_name", MODE_PRIVATE);
        // The locale is set before setBaseContentView so the inflated layout's strings come out in
        // the saved language; position 0 is used when nothing was saved yet.
        int languagePostion = AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0);
        LocaleHelper.setAppLocale(this, languagePostion);
        languagePostion = AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0);
        LocaleHelper.setAppLocale(this, languagePostion);
        setBaseContentView(R.layout.activi_splash);
        mainLayout = findViewById(R.id.rl);
        introLayout = findViewById(R.id.introLayout);

        // commit writes synchronously, so the stored activity name is on disk before the rest of
        // onCreate continues.
        AppPrefs.prefs.edit().putString(AppPrefs.PREF_ACTIVITY_NAME, getClass().getName()).commit();
        LinearLayout privacyLinkView = findViewById(R.id.split_progess_bar);
        splashImage = findViewById(R.id.Iv_splash_img);
        playerView = findViewById(R.id.player_view);
        if (displayMode == imageMode) {
            splashImage.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
        } else {
            splashImage.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }
        // setupPlayer needs playerView, and its listener toggles splashImage, so both views must
        // be found before this call.
        setupPlayer();
        termsCheckBox = findViewById(R.id.termsCheckBox);
        // The splash ad request starts with an empty callback; nothing here waits for the ad
        // before moving on.
        AHandler.getInstance().v2CallOnSplash(Splash_A.this, new OnCacheFullAdLoaded() {
            @Override
            public void onCacheFullAd() {

            }

        });
        languageText = findViewById(R.id.languageText);
        // The saved position indexes Language.LANGUAGES, the same array onActivityResult reads, so
        // the label and the stored choice agree.
        languageText.setText("" + Language.LANGUAGES[AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0)].name);
        languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Splash_A.this, LanguageActivity.class);
                // 792 is the request code that onActivityResult checks to recognise the language
                // picker's reply.
                startActivityForResult(intent, 792);
            }
        });
        TextView acceptTextView = findViewById(R.id.ok_button);

        // A true "first_time" means the terms were accepted on an earlier launch. Returning
        // users see the intro layout and launchNextTask fires after 6000 ms. Otherwise the main
        // layout waits for the accept tap.
        if (AppPrefs.prefs.getBoolean("first_time", false)) {
            introLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            delayHandler = new Handler();
            delayHandler.postDelayed(launchNextTask, 6000);

        } else {
            introLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

        }
        // The deep-link id is read here, before either route to launchFullAds (the 6000 ms delay
        // or the accept tap) can run, so it is ready to forward.
        handleIntent();

        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only when the terms are accepted. Once it is true, later
                // launches take the intro branch above and advance on their own after 6
                // seconds.
                if (termsCheckBox.isChecked()) {
                    AppPrefs.prefs.edit().putBoolean("first_time", true).commit();
                    launchFullAds();
                } else {
                    AppPrefs.showToast(Splash_A.this, "Please accept the terms of use");
                }
            }
        });

        // Binds the privacy-policy view found earlier as privacyLinkView.
        Utils progressBarUtil = new Utils();
        progressBarUtil.showPrivacyPolicy(Splash_A.this, privacyLinkView, true);
        // The ANDROID_ID value is read and stored under "device_id" on every launch, replacing any
        // earlier value.
        final String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AppPrefs.prefs.edit().putString("device_id", deviceId).commit();

        // Both housekeeping jobs run on their own threads, alongside the UI, and each checks the
        // storage permission itself before touching files.
        new Thread(() -> {
            clearCacheVideos();
        }).start();

        new Thread(() -> {
            moveDraftFiles();
        }).start();
        // The flag is refetched only when the stored time is more than 86,400,000 ms (24 × 60 × 60
        // × 1000) old. With no stored time the default 0 is older than that, so the first launch
        // always fetches.
        if (AppPrefs.prefs.getLong(AppPrefs.PREF_FLAG_TIME, 0) < System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
            fetchCountryFlag();
        }
        // Unlike the flag, the promo link is requested on every launch.
        fetchPromoBanner();
    }


    /**
     * Sends the user id, language and country, and on a response code of "200" takes the link of
     * the first element of the "msg" array. The two banner flags are set to true only when that
     * link differs from the stored one; a repeated link leaves whatever values the flags have
     * unchanged.
     */
    public final void fetchPromoBanner() {
        String promoUrl = "https://video-api.example/API/index.php?p=promotional";
        JSONObject promoRequest = new JSONObject();
        try {
            // "0" is sent as the id when no user id has been stored.
            String userId = AppPrefs.prefs.getString("u_id", "0");
            promoRequest.put("fb_id", userId);
            promoRequest.put("language", AppPrefs.getLanguage());
            promoRequest.put("country", AppPrefs.getCountry(Splash_A.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, promoUrl, promoRequest, new StringCallback() {
            @Override
            public void accept(String s) {


                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    String code = jsonResponse.optString("code");

                    if (code.equals("200")) {
                        // A missing "msg" array throws, and an empty one makes dt null so the next
                        // call throws; the catch below swallows both, and nothing is stored.
                        JSONArray category = jsonResponse.getJSONArray("msg");
                        JSONObject dt = category.optJSONObject(0);
                        String link = dt.optString("link");
                        String tmpLink = AppPrefs.prefs.getString(AppPrefs.PREF_PROMO_BANNER_LINK, "");
                        // A new promo link re-enables the promo banners
                        if (tmpLink.isEmpty() || !tmpLink.equals(link)) {
                            AppPrefs.prefs.edit().putString(AppPrefs.PREF_PROMO_BANNER_LINK, link).commit();
                            AppPrefs.prefs.edit().putBoolean("PREF_DISPLAY_PROMO_BANNERS", true).commit();
                            AppPrefs.prefs.edit().putBoolean("PREF_DISPLAY_PROMO_BANNERS_On_Music", true).commit();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();
            // Only VIEW intents are read; for them the URI's "userid" parameter is taken, and it
            // stays null when the URI lacks that parameter.
            if (Intent.ACTION_VIEW.equals(action)) {
                deepLinkUserId = data.getQueryParameter("userid");
            }
        }

    }

    /**
     * Runs on a worker thread started by onCreate, and deletes nothing below API 23 or without
     * write permission. It empties the "Media" folder under the external files directory, then the
     * external cache directory. File.delete removes only files and empty folders, so a folder that
     * still has contents is left in place.
     */
    @SuppressLint("NewApi")
    public final void clearCacheVideos() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                String filePath;

                filePath = getExternalFilesDir("") + File.separator;
                String str = "clearCacheVideos dir - " + filePath;

                File dir = new File(filePath);
                str = "clearCacheVideos dir = " + dir;
                AppPrefs.initStorage(this);
                if (dir.exists()) {
                    File file = new File(dir, "Media");
                    try {
                        if (file.exists()) {
                            File[] media = file.listFiles();
                            if (media != null && media.length > 0) {

                                for (int i = 0; i < media.length; i++) {
                                    File tmp = media[i];
                                    if (tmp.exists()) {
                                        str = "clearCacheVideos - getExternalFilesDir - " + tmp.getAbsolutePath();
                                        tmp.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                filePath = getExternalCacheDir() + File.separator;
                File file = new File(filePath);
                try {
                    if (file.exists()) {
                        File[] cached = file.listFiles();
                        if (cached != null && cached.length > 0) {
                            for (int i = 0; i < cached.length; i++) {
                                File tmp = cached[i];
                                if (tmp.exists()) {
                                    str = "clearCacheVideos -- getExternalCacheDir - " + tmp.getAbsolutePath();
                                    // Everything except the cached splash video is deleted
                                    if (!tmp.getAbsolutePath().equals(getCacheDir() + File.separator + "splash.mp4")) {
                                        tmp.delete();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left during the intro must not start the next screen later.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(launchNextTask);
        }
        // The splash video stops with the screen, whichever way it is left.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }
    }

    /**
     * Saves the given URL as splash.mp4 in getFilesDir through PRDownloader. The listeners report
     * nothing back, so the next launch's setupPlayer decides whether to use the file only by
     * whether it exists and is non-empty.
     */
    public final void downloadSplashVideo(String downloadUrl) {
        String path = getFilesDir() + File.separator + "";
        File dir = new File(path);

        // PRDownloader is initialized with this context before the download request is built.
        PRDownloader.initialize(this);
        PRDownloader.download(downloadUrl, dir.getAbsolutePath(), "splash.mp4")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                }).setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Integer percent of bytes received, for example 2,500,000 of 10,000,000
                        // bytes gives 250,000,000 / 10,000,000 = 25.
                        long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
    }

    /**
     * Sends the country code in the query with no body. The "flag" value is stored with the
     * current time, which the 24-hour check in onCreate reads. A response without "flag" stores an
     * empty string through optString and still refreshes the time.
     */
    public final void fetchCountryFlag() {
        String countryFlagUrl = "https://video-api.example/API/index.php?p=countryFlag&country_code=" + RestUtils.getCountryCode(Splash_A.this);
        HttpClient.post(this, countryFlagUrl, null, new StringCallback() {
            @Override
            public void accept(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String flagUrl = jsonObject.optString("flag");

                    AppPrefs.prefs.edit().putString(AppPrefs.PREF_COUNTRY_FLAG, flagUrl).commit();
                    AppPrefs.prefs.edit().putLong(AppPrefs.PREF_FLAG_TIME, System.currentTimeMillis()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Moves each entry of the old drafts folder into the drafts folder under the cache directory
     * by renaming it. renameTo reports failure only through its return value, which is not
     * checked, so an entry that cannot move stays where it was.
     */
    public final void moveDraftFiles() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File old = new File(AppPrefs.DRAFTS_ROOT + "/Drafts/");
            File newD = new File(Constants.SDCardConstants.getCacheDir(this) + "/Drafts/");
            if (old.exists()) {
                File[] files = old.listFiles();
                if (files != null && files.length > 0) {

                    for (int i = 0; i < files.length; i++) {
                        File tmp = files[i];
                        tmp.renameTo(new File(newD, tmp.getName()));
                    }
                }
            }
        }
    }


    public final void setupPlayer() {

        // The player is kept only in playerView; onDestroy and onBackPressed reach it through
        // playerView.getPlayer() to release it.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        File file = new File(getFilesDir() + File.separator + "" + "splash" + ".mp4");
        String path;
        // A zero-length file counts as missing. The file is only used when downloadSplashVideo
        // finished a non-empty splash.mp4 in getFilesDir().
        if (file.exists() && file.length() > 0) {
            path = " video exists  " + file.getAbsolutePath();
            path = file.getAbsolutePath();
        } else {
            // Stream the remote video now and cache it for the next launch
            path = "https://video-api.example/API/upload/splash/1625462472_1166540584.mp4";
            downloadSplashVideo(path);
        }

        // A local absolute path parses to a URI with no scheme, which ExoPlayer's
        // DefaultDataSource reads as a file, while the remote address is fetched over HTTP.
        Uri mp4VideoUri = Uri.parse(path);
        // The user agent for the HTTP requests is built from the app_name string.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(com.aliyun.svideo.base.R.string.app_name)));
        ExtractorMediaSource videoSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        // Prepare the player with the source.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);

        playerView.setPlayer(player);
        // Zoom fills the whole view, cropping the video instead of letterboxing it.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The still image covers the player while it is idle or buffering, including the
                // first load and any rebuffer, and is hidden once the state is ready or ended.
                if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE) {
                    splashImage.setVisibility(View.VISIBLE);
                } else {
                    splashImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Playback starts on its own as soon as the looping source is ready.
        player.setPlayWhenReady(true);
    }

    /**
     * Posted with a 6000 ms delay for returning users and removed in onDestroy; it takes the same
     * path as the accept tap.
     */
    public Runnable launchNextTask = new Runnable() {
        @Override
        public void run() {
            launchFullAds();
        }
    };

    /**
     * The notification fields are first copied under new keys, for example "video_id" becomes
     * "PARAM_FILE_PATH". Then every original extra is copied as well, so the next activity
     * receives both the renamed and the original keys.
     */
    public final void launchFullAds() {
        Intent intent = new Intent(Splash_A.this, TransLaunchFullAdsActivity.class);
        if (getIntent() != null) {
            String filePathFromNotification = getIntent().getStringExtra("video_id");
            boolean shareFromNotification = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
            int notificationId = getIntent().getIntExtra("PARAM_FROM_NOTI_ID", 0);
            boolean isOpenCommentOnWatchVideo = getIntent().getBooleanExtra("OPEN_COMMENT_ON_WATCH_VIDEO", false);
            intent.putExtra("PARAM_FILE_PATH", filePathFromNotification);
            intent.putExtra("PARAM_FROM_NOTI", shareFromNotification);
            intent.putExtra("PARAM_FROM_NOTI_ID", notificationId);
            intent.putExtra("OPEN_COMMENT_ON_WATCH_VIDEO", isOpenCommentOnWatchVideo);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        // A deep-linked user id is passed on as a "deeplink" click with the id as its value.
        if (!TextUtils.isEmpty(deepLinkUserId)) {
            intent.putExtra("click_type", "deeplink");
            intent.putExtra("click_value", deepLinkUserId);

        }

        AppConfigHolder.getInstance().getBuildCongigValues();
        // The ad type the next activity is told to show comes from the build config values in
        // AppConfigHolder.
        intent.putExtra("full_ads_type", AppConfigHolder.getInstance().getBuildCongigValues().getLaunch_full_ads_type());
        startActivity(intent);

        // The transition is set right after startActivity, and finish removes the splash so that
        // Back from the next screen does not return here.
        overridePendingTransition(R.anim.scale_in_main, R.anim.scale_out_main);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 792 matches the request code used when LanguageActivity is started from languageText.
        if (requestCode == 792) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The position is stored before the restart so that onCreate reads it.
                    // The position indexes Language.LANGUAGES, so a value outside that array
                    // throws.
                    int position = data.getIntExtra("SELECTED_LANGUAGE_POSTION", 0);
                    String lang = Language.LANGUAGES[position].name;
                    AppPrefs.prefs.edit().putInt("PREF_LANGUAGE_POSTION", position).commit();
                    // The change is logged as an analytics event carrying the chosen language's
                    // name.
                    AppAnalyticsKt.logGAEvents(this, "An_CHANGELANGUAGE_SPLASH", "LanguageChange_Splash", lang);
                    DateUtils.restartToSplash(this);
                    // The label is also updated on this instance, after restartToSplash is called.
                    languageText.setText("" + lang);
                }
            }
        }
    }

    /**
     * The player is not kept in a field and is released through playerView here, after super has
     * started finishing the activity, and again in onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (playerView != null) {

            if (playerView.getPlayer() != null) {
                playerView.getPlayer().release();
            }
        }
    }

    /**
     * Does nothing below Lollipop. Called from onCreate before the content view is set, so the
     * given drawable becomes the window background behind the layout.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyWindowStyle(final Activity activity, final int backgroundResource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            final Drawable background = activity.getResources().getDrawable(backgroundResource);

            // Make sure we'll draw the system bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Make the status bar transparent
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));

            // The navigation bar is set to solid black, while the status bar above is transparent
            // over the background drawable.
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            // Use light status bar icons
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Apply the background.
            window.setBackgroundDrawable(background);
        }
    }


}
