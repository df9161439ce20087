/*
 * Shows the just-uploaded video's thumbnail, title and sound from static AppPrefs fields, with
 * actions for the main menu, delete, a new recording, the inbox fragment, the player, and three
 * download modes. Download, share and duet all go through downloadVideo. It gets a file URL from
 * the server, downloads the file with PRDownloader, then applyWatermark re-encodes it with a logo
 * through GPUMp4Composer. WatermarkCallback then posts CompletedRunnable or FailedRunnable to the
 * UI thread. On completion the unmarked copy is deleted, the result is media-scanned and,
 * depending on the mode string, shared or used for a duet recording.
 */
package com.galrifen.mastivideo.Video_Recording;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.utils.Functions;
import com.aliyun.svideo.recorder.activity.AlivcSvideoMixRecordActivity;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import app.core.session.AppPrefs;
import app.util.DateUtils;
import app.inbox.InboxFragment;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.feature.editor.config.EditConstants;
import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in onCreate, and exposes public methods that
 * the watermark result runnables call back into.
 */
public class AfterUploadingActivity extends BaseActivity implements View.OnClickListener {


    TextView soundText, titleText;

    LinearLayout duetLayout, mainLayout;



    /**
     * Read from the intent extras in onCreate, defaulting to false when an extra is missing; they
     * only decide whether buttons are shown.
     */
    boolean downloadEnabled, duetEnabled;

    private ThinDownloadManager effectsHelper;


    /**
     * Back always opens the main menu and finishes this screen instead of returning to the
     * previous one.
     */
    @Override
    public void onBackPressed() {
        openMainMenu();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Download, share and duet run one pipeline and differ only in the mode string, which
        // CompletedRunnable reads once the watermarked file exists; "IF_FROM_download" matches
        // neither of its branches, so that mode ends after the media scan.
        switch (view.getId()) {
            case R.id.camera_layout:
                clearDraftsAndRecord();
                break;

            case R.id.next:
                openMainMenu();
                break;


            case R.id.delete:
                confirmDelete();
                break;

            case R.id.download:
                downloadVideo("IF_FROM_download");
                break;

            case R.id.effects_layout:
                showFragment();
                break;

            case R.id.share_layout:
                downloadVideo("IF_FROM_SHARE");
                break;

            case R.id.duet_layout:
                downloadVideo("IF_FROM_DUET");
                break;

            case R.id.watch_video_icon:
                openWatchVideos(AppPrefs.videoId);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_uploading_view_layout);

        ImageView back = findViewById(R.id.next);
        ImageView download = findViewById(R.id.download);
        ImageView delete = findViewById(R.id.delete);
        RelativeLayout share_layout = findViewById(R.id.share_layout);
        RelativeLayout duet_layout = findViewById(R.id.duet_layout);
        RelativeLayout effects_layout = findViewById(R.id.effects_layout);
        ImageView thumbnail = findViewById(R.id.video_recorded);
        ImageView watch_icon = findViewById(R.id.watch_video_icon);

        RelativeLayout camera_layout = findViewById(R.id.camera_layout);

        titleText = findViewById(R.id.share_text);
        mainLayout = findViewById(R.id.main_layout);
        soundText = findViewById(R.id.sound_text);


        duetLayout = findViewById(R.id.duet_layout_icon);


        // A missing extra reads as false; INVISIBLE rather than GONE keeps the hidden buttons'
        // space so the layout does not shift.
        Intent intent = getIntent();
        if (intent != null) {
            downloadEnabled = intent.getBooleanExtra("download_enable", false);
            duetEnabled = intent.getBooleanExtra("duet_enable", false);

            if (downloadEnabled) {
                download.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.INVISIBLE);
            }
            if (duetEnabled) {
                duetLayout.setVisibility(View.VISIBLE);
            } else {
                duetLayout.setVisibility(View.INVISIBLE);
            }
        }


        back.setOnClickListener(this);
        download.setOnClickListener(this);
        delete.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        duet_layout.setOnClickListener(this);
        effects_layout.setOnClickListener(this);
        camera_layout.setOnClickListener(this);

        thumbnail.setOnClickListener(this);
        watch_icon.setOnClickListener(this);

        // Disk caching is off so the image is fetched again each time; a failure is only logged
        // and leaves the thumbnail empty.
        if (AppPrefs.imagePath != null) {
            try {
                com.bumptech.glide.Glide.with(this).load(HttpClient.rewrite("https://shortclips.example/API/" + AppPrefs.imagePath)).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(thumbnail);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The literal string "null" is treated like an empty title and hides the view.
        if (!TextUtils.isEmpty(AppPrefs.videoTitle) && !AppPrefs.videoTitle.equals("null")) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(AppPrefs.videoTitle);
        }
        else {
            titleText.setVisibility(View.GONE);
        }

        // Prefs are created here if missing because the sound fallback below reads the user's
        // first and last name from them.
        if (AppPrefs.prefs == null) {
            AppPrefs.prefs = getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        }

        // Without a usable sound name the label falls back to "original sound - " plus the stored
        // first and last name, each defaulting to empty.
        if(AppPrefs.soundName != null && !AppPrefs.soundName.equals("") && !AppPrefs.soundName.equals("null")) {
            soundText.setText(AppPrefs.soundName);

        }
        else{
            soundText.setText("original sound - "+AppPrefs.prefs.getString("f_name", "")+" "+AppPrefs.prefs.getString("l_name", ""));
        }

        effectsHelper= new ThinDownloadManager(4);

    }

    /**
     * Logs an analytics event before opening the player for the given video id.
     */
    private void openWatchVideos(String videoId) {

        DateUtils.logAnalyticsEvent(AfterUploadingActivity.this, "UserVideos", 0, "UserVideos");

        Intent intent = new Intent(AfterUploadingActivity.this, WatchVideos_F.class);
        intent.putExtra("video_id", videoId);
        startActivity(intent);

    }


    /**
     * overridePendingTransition comes after startActivity and finish so the slide animation
     * applies to this switch.
     */
    private void openMainMenu() {
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * Custom animations are set before replace so they apply to it; the last two are used when
     * this back stack entry is popped.
     */
    private void showFragment() {
        InboxFragment inboxFragment = new InboxFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top, R.anim.out_to_bottom);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(app.pnd.adshandler.R.id.container, inboxFragment).commit();

    }

    /**
     * Makes sure both draft folders exist, then starts recording; startRecord creates the same
     * folders again.
     */
    private void clearDraftsAndRecord() {
        VideoApiHelper.createDir(AppPrefs.draftsPath);
        VideoApiHelper.createDir(Constants.SDCardConstants.getCacheDir(AfterUploadingActivity.this) + "/Drafts/");
        startRecord();
    }


    /**
     * Each mode first asks the server for the video's download URL, sending a JSON body that holds
     * only video_id; a JSONException there is only logged and the request still goes out. The
     * loading dialog stays up through download and watermarking, and is closed on the error paths
     * here and in applyWatermark, or by CompletedRunnable on success.
     */
    public void downloadVideo(String mode) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_id", AppPrefs.videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VideoApiHelper.showLoadingDialog(AfterUploadingActivity.this, false, false);

        HttpClient.post(AfterUploadingActivity.this, "https://shortclips.example/API/index.php?p=downloadFile", jsonObject, new StringCallback() {
            @Override
            public void accept(String s) {

                try {


                    JSONObject responseJson = new JSONObject(s);
                    // Code is compared as a string. Any other code, a missing one included, closes
                    // the dialog with an error. Only the first entry of "msg" is used.
                    if (responseJson.optString("code").equals("200")) {
                        // getString throws if download_url is absent, and a missing "msg" array
                        // causes a NullPointerException; both land in the catch below with an
                        // error toast.
                        String download_url = responseJson.optJSONArray("msg").optJSONObject(0).getString("download_url");

                        if (download_url != null) {

                            // PRDownloader is initialised right before each download so the
                            // library is set up whichever way this screen was reached.
                            PRDownloader.initialize(getApplicationContext());


                            String downloadPath = AppPrefs.downloadPath;
                            // The raw file is named videoId plus "no_watermark.mp4", so it cannot
                            // collide with the watermarked videoId.mp4 written later in the same
                            // folder.
                            String downloadFile = AppPrefs.videoId + "no_watermark.mp4";

                            PRDownloader.download(download_url, downloadPath, downloadFile)
                                    .build()
                                    .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {

                                        }
                                    })
                                    .setOnPauseListener(new com.downloader.OnPauseListener() {
                                        @Override
                                        public void onPause() {

                                        }
                                    })
                                    .setOnCancelListener(new OnCancelListener() {
                                    })
                                    .setOnProgressListener(new com.downloader.OnProgressListener() {
                                        @Override
                                        public void onProgress(com.downloader.Progress progress) {

                                            // Multiplying by 100L before dividing keeps integer
                                            // precision, e.g. 5,000,000 of 20,000,000 bytes gives
                                            // 500,000,000 / 20,000,000 = 25.
                                            long progressPercent = progress.currentBytes * 100L / progress.totalBytes;


                                            VideoApiHelper.setProgress((int) progressPercent);

                                        }
                                    })
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {

                                            // Rebuilds the path the downloader wrote to and hands
                                            // it to applyWatermark together with the mode.
                                            String filePathNoWaterMark = downloadPath + downloadFile;

                                            applyWatermark(AppPrefs.videoId, filePathNoWaterMark, mode);

                                        }

                                        @Override
                                        public void onError(Error error) {
                                            VideoApiHelper.dismissLoadingDialog();
                                            // The partial file is removed so a later attempt
                                            // starts from nothing.
                                            String filePathNoWaterMark = downloadPath + downloadFile;
                                            Delete_file_no_watermark(filePathNoWaterMark);
                                            AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.error));
                                            VideoApiHelper.dismissProgressDialog();
                                        }


                                    });

                        }
                    } else {
                        VideoApiHelper.dismissLoadingDialog();
                        AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.error));
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                    VideoApiHelper.dismissLoadingDialog();
                    AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.error));
                }
            }
        });

    }

    /**
     * Does nothing when the file is already gone; called after a failed download and after
     * watermarking succeeds or fails.
     */
    public void Delete_file_no_watermark(String filePathNoWaterMark) {
        File file = new File(filePathNoWaterMark);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The scan makes the file visible to gallery apps; the completion callback is not guaranteed
     * to run on the main thread, so the toast is posted to the UI thread.
     */
    public void Scan_file(String waterMarkVideoPath) {
        MediaScannerConnection.scanFile(AfterUploadingActivity.this, new String[]{waterMarkVideoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                AfterUploadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.video_downloaded));
                    }
                });
            }
        });
    }

    /**
     * Only setup happens here: the re-encoding runs inside GPUMp4Composer, which reports the
     * outcome through WatermarkCallback.
     */
    public void applyWatermark(String videoId, String filePathNoWaterMark, String mode) {

        // Output goes next to the raw download as videoId.mp4; this is the path later scanned,
        // shared or used for the duet.
        final String waterMarkVideoPath = AppPrefs.downloadPath + videoId + ".mp4";

        // If the metadata cannot be read or parsed, the file is deleted and the download ends with
        // an error.
        int videoWidth = 0, videoHeight = 0;

        Bitmap logoBitmap = Functions.getBitmap(AfterUploadingActivity.this, R.drawable.watermark_vidloo);

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePathNoWaterMark);

            // extractMetadata returns null when a key is absent, and Integer.valueOf then throws,
            // taking the catch below.
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Getting the Width and Height of Device Screen Dynamically : using DisplayMetrics
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int device_width = displayMetrics.widthPixels;
            int device_height = displayMetrics.heightPixels;

            // Width is raised to at least the screen width and height is replaced only when it
            // reads 0, e.g. a 720x1280 video on a 1080x2340 screen becomes 1080x1280.
            videoWidth = videoWidth < device_width ? device_width : videoWidth;
            videoHeight = videoHeight == 0 ? device_height : videoHeight;

        } catch (Exception e) {
            e.printStackTrace();
            Delete_file_no_watermark(filePathNoWaterMark);
            VideoApiHelper.dismissLoadingDialog();
            AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.error));
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        // Height-to-width ratio of the logo, so scaling keeps its shape.
        float imageHWRatio = (float) logoBitmap.getHeight() / logoBitmap.getWidth();

        // Watermark takes a third of the video width, twice that on 1.5 density screens
        int targetWidth = videoWidth / 3;
        if (density == 1.5) {
            targetWidth = targetWidth * 2;
        }
        // Example: a video width of 1080 gives 360, or 720 at density 1.5; a 200x100 logo (ratio
        // 0.5) then scales to 360x180 or 720x360.
        int targetHeight = (int) (targetWidth * imageHWRatio);

        // The last argument false turns off bitmap filtering while scaling.
        logoBitmap = Bitmap.createScaledBitmap(logoBitmap, targetWidth, targetHeight, false);

        GlWatermarkFilter watermark = new GlWatermarkFilter(logoBitmap, GlWatermarkFilter.Position.LEFT_TOP);

        // PRESERVE_ASPECT_CROP scales the source to cover the target size and crops the overflow,
        // so the 720x1280 example above, encoded at 1080x1280, loses its top and bottom rather
        // than being stretched.
        new GPUMp4Composer(filePathNoWaterMark, waterMarkVideoPath)
                .filter(watermark)
                .size(videoWidth, videoHeight)
                .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                .listener(new WatermarkCallback(AfterUploadingActivity.this, filePathNoWaterMark, waterMarkVideoPath, mode))
                .start();
    }


    /**
     * Asks for confirmation in a bottom sheet; only the okay button of the alert prompt starts the
     * server delete, and the other listener methods do nothing.
     */
    private void confirmDelete() {

        BottomSheetFragment.showAlertPromptBottomSheetFragment(getSupportFragmentManager(), getString(R.string.confirmation), getString(R.string.do_you_want_to_delete), getString(com.aliyun.svideo.crop.R.string.delete), getString(R.string.cancel), R.drawable.ic_alert_icon, new BottomSheetFragment.BottomSheetOptionsListener() {
            @Override
            public void onFilterClicked(String id) {

            }

            @Override
            public void onBottomSheetItemSelected(int module, int operationType) {
                if (module == BottomSheetFragment.TYPE_ALERT_PROMPT && operationType == BottomSheetFragment.ALERT_CLICK_OKAY) {

                    VideoApiHelper.showLoadingDialog(AfterUploadingActivity.this, false, false);

                    VideoApiHelper.deleteVideo(AfterUploadingActivity.this, AppPrefs.videoId, new ResultListener() {
                        @Override
                        public void onListLoaded(ArrayList list) {
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(AfterUploadingActivity.this, ""+error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String data) {

                            // On success the main menu opens and this screen finishes before the
                            // toast is shown.
                            openMainMenu();
                            AppPrefs.showToast(AfterUploadingActivity.this, getResources().getString(R.string.deleted));
                        }
                    });


                }

            }

            @Override
            public void onShareIconClicked(String data) {


            }

            @Override
            public void onSaveVideoClicked() {


            }

            @Override
            public void onDuetClicked() {

            }
        });
    }
    /**
     * Starts a duet recording against the given file with FaceUnity rendering and fixed capture
     * settings. finishAffinity then closes this screen and the activities below it in the task
     * that share its affinity, so back from the recorder does not return here.
     */
    public void startMixRecord(String filepath) {
        RenderingMode renderingMode;
        boolean isForceQuality;
        renderingMode = RenderingMode.FaceUnity;
        isForceQuality = false;
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResulutionMode(0)
                .setRatioMode(2)
                .setGop(30)
                .setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG)
                .setFrameRate(30)
                .setCropMode(VideoDisplayMode.FILL)
                .setVideoQuality(VideoQuality.HD)
                .build();
        AlivcSvideoMixRecordActivity.startMixRecord(this,
                recordParam,
                filepath,
                renderingMode,
                isForceQuality);
        finishAffinity();
    }

    /**
     * Starts a fresh recording limited to 2 to 15 seconds (values in milliseconds), using the
     * quality and codec from EditConstants, and closes the task's screens the same way as
     * startMixRecord.
     */
    private void startRecord() {
        VideoApiHelper.createDir(AppPrefs.draftsPath);
        VideoApiHelper.createDir(Constants.SDCardConstants.getCacheDir(AfterUploadingActivity.this) + "/Drafts/");
        AlivcRecordInputParam recordParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(15*1000)
                .setMinDuration(2*1000)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setGop(5)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setVideoRenderingMode(RenderingMode.Race)
                .build();

        AlivcSvideoRecordActivity.startRecord(this,

                recordParam);
        finishAffinity();
    }

    /**
     * Shares the file through a content URI from the app's FileProvider, whose authority is the
     * package name plus ".fileprovider"; the read grant lets the chosen app open it. getUriForFile
     * throws if the path is outside the provider's configured folders, and any exception is only
     * logged.
     */
    void shareVideo(String filepath) {
        try {

            Intent share = new Intent(Intent.ACTION_SEND);

            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath)));
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The message text carries the app name and a store link built from the package name.
            share.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " - True Indian Short Video Maker App by Brightleaf Apps and enjoy the most viral short video." + "\n" + "Click here to download now \ud83d\udc49 " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
