/*
 * Shows a full-screen vertical feed of videos that snaps page by page, and handles playback,
 * likes, comments, profiles, reports, sharing, saving and duets from it. onCreate either fetches
 * one video by id or by link through fetchVideoDetails and parseVideoList, or takes a ready list
 * and start position from the intent; both paths end in setupVideoList. The scroll listener tracks
 * currentPosition, releases the old player and calls playVideoAt, which builds a new ExoPlayer,
 * wires the touch gestures and refreshes the item with fetchSingleVideo. Saving and duets go
 * through downloadVideoFromServer, DownloadResponseHandler and applyWatermark. Sharing goes
 * through handleVideoAction, the TicTic statics, downloadVideoFile and applyWatermark to
 * sendtoother, while videos, currentPosition, clickedPosition and selectedVideo tie these paths
 * together.
 */
package com.galrifen.mastivideo.WatchVideos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.aliyun.svideo.base.utils.Functions;
import com.aliyun.svideo.recorder.activity.AlivcSvideoMixRecordActivity;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.SimpleClasses.TicTic;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;

import app.core.session.AppPrefs;
import app.keyboard.KeyboardHeightListener;
import app.keyboard.KeyboardHeightPopup;
import app.comments.CommentFragment;
import app.fragment.MainTabsFragment;
import app.profile.ProfileFragment;
import app.settings.ui.VideoPrivacyFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.MessageListener;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.hashtag.ui.HashTagFragment;
import app.video.feed.FeedAdapter;

import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchVideos_F extends BaseActivity implements Player.EventListener, KeyboardHeightListener, View.OnClickListener, MessageListener, BottomSheetFragment.BottomSheetOptionsListener, BundleListener {
    /**
     * Intent extra key for a boolean that marks a launch from a notification; it changes what back
     * does and lets one's own profile open inside this screen.
     */
    private static final String PARAM_FROM_NOTI = "PARAM_FROM_NOTI";
    /**
     * Intent extra key for a boolean that opens the first list item's comments once the list is
     * set up.
     */
    private static final String OPEN_COMMENT_ON_WATCH_VIDEO = "OPEN_COMMENT_ON_WATCH_VIDEO";
    /**
     * videos backs the adapter and is edited in place; originalVideos is a separate list filled
     * with the same items when the list is first built.
     */
    public ArrayList<Home_Get_Set> videos, originalVideos;
    public Context context;
    public KeyboardHeightPopup keyboardHeightPopup;
    public TextView headerText;
    /**
     * Stays -1 until the scroll listener sees a fully visible item, so whichever item shows first
     * counts as a change and starts playing.
     */
    public int currentPosition = -1;
    /**
     * Set when the app settings screen is opened for the storage permission.
     */
    public boolean openedSettings = false;

    public RelativeLayout videoContainer;
    public EditText commentInput;
    public ImageButton sendCommentButton;


    public RecyclerView videoList;
    public Home_Get_Set selectedVideo;
    public FeedAdapter videoAdapter;
    public SimpleExoPlayer player;
    public FrameLayout overlayFrame;
    public TextView titleView;
    public ThinDownloadManager downloadManager;
    public ProgressBar playerProgress, commentProgress;
    public DonutProgress donutProgress;
    public String videoId, dataUri;
    public LinearLayoutManager layoutManager;
    public Dialog dialog;
    /**
     * Time of the last double tap in milliseconds, used by VideoGestureListener to ignore taps
     * that follow within 700 ms.
     */
    public long lastTapTime = -1;
    /**
     * Destination of the last ThinDownloadManager download, checked by downloadVideoFile before it
     * downloads again.
     */
    public String downloadedPath = null;
    /**
     * storagePermissionCode and deletePermissionCode are the two values permissionRequestState
     * takes, telling onBottomSheetItemSelected which request a prompt belongs to.
     */
    public int storagePermissionCode = 1;
    public boolean fromNotification = false;
    public boolean openCommentsOnStart = false;
    /**
     * True when the list comes from the user's own profile; it stops playVideoAt from counting
     * views.
     */
    public boolean isMyProfile = false;

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array returns true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_feed);
        headerText = findViewById(R.id.userName);
        showFullAds(false);
        LinearLayout adsbanner = findViewById(com.aliyun.svideo.crop.R.id.adsbanner);
        adsbanner.addView(getBanner());
        context = WatchVideos_F.this;
        // The manager runs up to four downloads at once in its thread pool.
        downloadManager = new ThinDownloadManager(4);
        // Records whether the storage permission has been asked for before; handleVideoAction uses
        // this to choose between asking again and opening the settings.
        mPrefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        // Filled here when still null, because the rest of this screen reads login state and the
        // user id from it.
        if (AppPrefs.prefs == null) {
            AppPrefs.prefs = getSharedPreferences("pref_name", 0);
        }

        playerProgress = findViewById(R.id.playerProgress);
        donutProgress = findViewById(R.id.donut_progress);
        titleView = findViewById(R.id.titleView);
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // Three starts are possible: a video_id extra loads that video, an intent without data
            // carries a whole list, and a link carries the id in its text.
            videoId = intent.getStringExtra("video_id");
            fromNotification = intent.getBooleanExtra(PARAM_FROM_NOTI, false);
            openCommentsOnStart = intent.getBooleanExtra(OPEN_COMMENT_ON_WATCH_VIDEO, false);
            if (videoId != null) {
                fetchVideoDetails(videoId);
            } else {
                if (data == null) {
                    // The caller passes the list as a Serializable ArrayList, and initialPosition
                    // picks which item shows first.
                    videos = (ArrayList<Home_Get_Set>) intent.getSerializableExtra("arraylist");
                    originalVideos = new ArrayList<>();
                    originalVideos.addAll(videos);

                    initialPosition = intent.getIntExtra("position", 0);
                    isMyProfile = intent.getBooleanExtra("is_my_profile", false);
                    // A list from the intent is shown right away, while the two fetch paths call
                    // setupVideoList only after the reply is parsed.
                    setupVideoList();
                } else {
                    dataUri = data.toString();
                    // The id is the text between the first and second "=", so "watch?id=42"
                    // gives "42"; a link without "=" asks with an empty id.
                    String[] split = dataUri.split("=");
                    videoId = split.length > 1 ? split[1] : "";
                    fetchVideoDetails(videoId);
                }

            }


        }
        // The back arrow goes through onBackPressed, so it gets the same link and notification
        // handling.
        findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoContainer = findViewById(R.id.videoContainer);
        commentInput = findViewById(R.id.commentInput);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        // The button is routed to onClick, which posts the comment for the video at
        // currentPosition.
        sendCommentButton.setOnClickListener(this);
        commentProgress = findViewById(R.id.commentProgress);
        // The popup reports keyboard height changes to onKeyboardHeightChanged once onResume sets
        // a listener.
        keyboardHeightPopup = new KeyboardHeightPopup(this);
        overlayFrame = findViewById(R.id.overlayFrame);
        // swallow clicks so they don't reach the views below the overlay
        overlayFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Posting runs showPopup after the current pass of the main thread, once the container is
        // attached to the window.
        findViewById(app.pnd.adshandler.R.id.container).post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightPopup.showPopup();
            }
        });


    }

    /**
     * Opens VideoSound_A for the video's sound when it has one; a sound_id that is empty or the
     * text "null" counts as none and shows a message instead.
     */
    public final void openVideoSound(Home_Get_Set video) {
        if (!TextUtils.isEmpty(video.sound_id) && !video.sound_id.equals("null")) {
            Sounds_GetSet sound = new Sounds_GetSet();
            sound.id = video.sound_id;
            sound.acc_path = video.sound_url_acc;
            // Without a sound name the title becomes "original sound - " plus the uploader's first
            // and last name, and the description repeats that title.
            if (!TextUtils.isEmpty(video.sound_name) && !video.sound_name.equals("null")) {
                sound.sound_name = video.sound_name;
                sound.description = video.sound_desc;
            } else {
                sound.sound_name = "original sound - " + video.first_name + " " + video.last_name;
                sound.description = sound.sound_name;
            }
            sound.section = video.sound_section;
            sound.thum = video.sound_pic;
            Intent intent = new Intent(context, VideoSound_A.class);
            intent.putExtra("data", sound);
            startActivity(intent);
            showFullAds(false);
        } else {
            AppPrefs.showMessage(WatchVideos_F.this, getString(R.string.song_not_exist_in_video));
        }
    }

    /**
     * Set in handleVideoAction; true makes the storage prompt ask the system again, and false
     * sends the user to the app settings.
     */
    public boolean showRationale;
    public SharedPreferences mPrefs;

    /**
     * A "share" request in any letter case skips the sheet and goes straight to shareToOther; any
     * other value opens BottomSheetFragment with that value as its type.
     */
    public final void showVideoActionSheet(Home_Get_Set selectedItem, String actionSheetFor) {

        if (actionSheetFor != null && !actionSheetFor.equalsIgnoreCase("") && actionSheetFor.equalsIgnoreCase("share")) {
            shareToOther();
        } else {
            BottomSheetFragment moreBottomSheet = new BottomSheetFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", actionSheetFor);
            bundle.putString("allow_duet", selectedItem.allow_duet);
            bundle.putString("allow_download", selectedItem.allow_download);
            // Delete and privacy options are offered only when the uploader's fb_id matches the
            // logged-in u_id.
            if (selectedItem.fb_id.equals(AppPrefs.prefs.getString("u_id", ""))) {
                bundle.putBoolean("allow_delete", true);
                bundle.putBoolean("allow_privacy", true);
            }
            moreBottomSheet.setArguments(bundle);
            // The sheet reports choices back to this activity through onBottomSheetItemSelected
            // and the share, save and duet callbacks.
            moreBottomSheet.setListener(this);
            moreBottomSheet.show(getSupportFragmentManager(), moreBottomSheet.getTag());
        }
    }

    /**
     * Holds storagePermissionCode or deletePermissionCode to say which prompt is open.
     */
    public int permissionRequestState;
    public int deletePermissionCode = 2;
    /**
     * Share target recorded by each shareTo method before its download starts.
     */
    public String shareAction;
    /**
     * ensurePermissions requests all four together with request code 2.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Returns true only when all four permissions are granted; otherwise it starts the system
     * request and returns false, so the caller skips its action on this tap.
     */
    public boolean ensurePermissions() {
        if (!hasPermissions(context, permissions)) {
            ActivityCompat.requestPermissions(WatchVideos_F.this, permissions, 2);
            return false;
        }
        return true;
    }

    public final void startLoginActivity() {
        Intent intent = new Intent(this, Login_A.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * The stored count is parsed as an int for CommentFragment, so a non-numeric
     * video_comment_count throws NumberFormatException.
     */
    public void showCommentsFragment(Home_Get_Set video) {
        int commentCount = Integer.parseInt(video.video_comment_count);
        Fragment commentFragment = new CommentFragment(commentCount, this, new BundleListener() {
            @Override
            public void onBundle(Bundle bundle) {
                // A profile tap inside the comments pauses the player and opens that user's
                // profile through an item that carries only fb_id.
                Home_Get_Set post = new Home_Get_Set();
                post.fb_id = bundle.getString("fb_id");
                onPause();
                openUserProfile(post, false);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragVideoShow = fm.beginTransaction();
        fragVideoShow.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right, R.anim.in_from_right, R.anim.out_from_left);
        Bundle args = new Bundle();
        args.putString("video_id", video.video_id);
        args.putString("user_id", video.fb_id);
        commentFragment.setArguments(args);
        // Added to the back stack so back removes the comments and shows the video again.
        fragVideoShow.addToBackStack(null);
        fragVideoShow.replace(app.pnd.adshandler.R.id.container, commentFragment).commit();

    }

    /**
     * Opens the profile named by duet_id and duet_username, with the animation chosen by
     * fromSwipe.
     */
    public final void openDuetProfile(Home_Get_Set home_get_set, boolean fromSwipe) {
        if (BaseUtils.isNetworkConnected(context)) {
            // When duet_id is the logged-in user, the fifth main tab is selected and this screen
            // closed instead; a logged-out user compares as "0".
            if (AppPrefs.prefs.getString("u_id", "0").equals(home_get_set.duet_id)) {
                MainTabsFragment.tabLayout.getTabAt(4).select();
                onBackPressed();

            } else {
                // When the profile fragment reports back, the current item is fetched again so its
                // counts and state are fresh.
                Fragment profileFragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {
                        fetchSingleVideo(currentPosition);
                    }
                });
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragVideoShow = fm.beginTransaction();
                if (fromSwipe) {
                    fragVideoShow.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    fragVideoShow.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right, R.anim.in_from_right, R.anim.out_from_left);
                }
                Bundle args = new Bundle();
                args.putString("user_id", home_get_set.duet_id);
                args.putString("user_name", home_get_set.duet_username);
                profileFragment.setArguments(args);
                fragVideoShow.addToBackStack(null);
                fragVideoShow.replace(app.pnd.adshandler.R.id.container, profileFragment).commit();
            }
        } else {
            // Without a network connection nothing opens and the no-internet dialog is shown.
            NoInternetConnectionDialog noInternetDialog = new NoInternetConnectionDialog();
            noInternetDialog.showNoInternetDialog(context);
        }
    }

    /**
     * Follows the same flow as openDuetProfile but for the uploader in fb_id, and also passes the
     * name and picture to the profile.
     */
    public final void openUserProfile(Home_Get_Set home_get_set, boolean fromSwipe) {
        if (BaseUtils.isNetworkConnected(context)) {
            // After a launch from a notification, one's own profile opens here as a fragment
            // instead of switching to the main tab.
            if (!fromNotification && AppPrefs.prefs.getString("u_id", "0").equals(home_get_set.fb_id)) {
                MainTabsFragment.tabLayout.getTabAt(4).select();
                onBackPressed();
            } else {
                Fragment profileFragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {
                        fetchSingleVideo(currentPosition);
                    }
                });
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragVideoShow = fm.beginTransaction();
                // fromSwipe is passed as true by the fling gesture and selects the pop
                // animations.
                if (fromSwipe) {
                    fragVideoShow.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    fragVideoShow.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right, R.anim.in_from_right, R.anim.out_from_left);
                }
                Bundle args = new Bundle();
                args.putString("user_id", home_get_set.fb_id);
                args.putString("user_name", home_get_set.first_name + " " + home_get_set.last_name);
                args.putString("user_pic", home_get_set.profile_pic);
                profileFragment.setArguments(args);
                fragVideoShow.addToBackStack(null);
                fragVideoShow.replace(app.pnd.adshandler.R.id.container, profileFragment).commit();
            }
        } else {
            NoInternetConnectionDialog noInternetDialog = new NoInternetConnectionDialog();
            noInternetDialog.showNoInternetDialog(context);
        }
    }


    /**
     * Deletes the file only if it exists; a missing path does nothing.
     */
    public void deleteLocalFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * On success the loading dialog is dismissed and the
     * screen closes.
     */
    public final void deleteVideo(String videoId) {
        VideoApiHelper.showLoadingDialog(this, false, false);
        VideoApiHelper.deleteVideo(this, videoId, new ResultListener<String>() {
            @Override
            public void onFailure(String error) {
                // A failure shows only a toast with the server's error text.
                Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                VideoApiHelper.dismissLoadingDialog();
                finish();
            }

            @Override
            public void onListLoaded(ArrayList<String> data) {
            }
        });
    }

    public final void showDeleteConfirmation() {

        // The delete code makes the prompt's choice, handled in onBottomSheetItemSelected, call
        // deleteVideo with TicTic.videoId instead of asking for storage.
        permissionRequestState = deletePermissionCode;
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getSupportFragmentManager(), getString(R.string.confirmation), getString(R.string.delete_video_confirmation_message), getString(com.aliyun.svideo.crop.R.string.delete), getString(R.string.cancel), R.drawable.ic_alert_icon, this);
    }

    /**
     * Shares the video whose url handleVideoAction stored in TicTic.downloadurl; if that value is
     * null, trim throws, and the catch shows the exception in a long toast and hides
     * donutProgress.
     */
    public final void startDownloadForShare() {
        try {
            String url = TicTic.downloadurl.trim();

            startVideoDownload(TicTic.downloadurl);
        } catch (Exception e) {
            Toast.makeText(context, "" + getResources().getString(R.string.something_went_wrong_try_again) + e, Toast.LENGTH_LONG).show();
            String error = "onClick: downloading error " + e;
            donutProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Forwards to downloadVideoFile.
     */
    public final void startVideoDownload(String url) {
        downloadVideoFile(url);
    }

    /**
     * Asks the server for a download link for the video; DownloadResponseHandler takes the reply,
     * and the loading dialog shown here is closed by that handler or by the steps it starts.
     */
    public void downloadVideoFromServer(Home_Get_Set home_get_set, boolean openForMix) {
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", home_get_set.video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VideoApiHelper.showLoadingDialog(context, false, false);

        // openForMix travels through the handler into applyWatermark, so the duet path opens the
        // recorder once the watermark is done.
        HttpClient.postJson(context, "https://video-service.example/API/index.php?p=downloadFile", params,
                new DownloadResponseHandler(WatchVideos_F.this, home_get_set, openForMix));

    }

    /**
     * If the file previously downloaded for this same video still exists, it is shared as is, with
     * no new download and no watermark step.
     */
    public final void downloadVideoFile(String url) {
        // The cached path has to end with the name for the current TicTic.videoId, so a path
        // ending in "42no_watermark.mp4" is reused only while videoId is "42".
        if (!TextUtils.isEmpty(downloadedPath) && downloadedPath.endsWith(File.separator + TicTic.videoId + "no_watermark" + ".mp4")) {
            File file = new File(downloadedPath);
            if (new File(downloadedPath).exists()) {
                shareVideoFile(downloadedPath);
                return;
            }
        }
        VideoApiHelper.showLoadingDialog(context, false, false);
        Uri downloadUri = Uri.parse(url);
        // Downloads go to a Musical folder at the root of external storage, which is created along
        // with any missing parents.
        File destinationFile = new File(Environment.getExternalStorageDirectory() +
                File.separator + "Musical");
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        // The destination is a plain file path parsed as a Uri and named like the PRDownloader
        // file: videoId plus "no_watermark.mp4".
        final Uri destinationUri = Uri.parse(destinationFile + File.separator + TicTic.videoId + "no_watermark" + ".mp4");


        // The request uses the library's default retry policy and high priority.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext("downloader").setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
                        // On failure a toast shows and the loading dialog closes; the library's
                        // error message is not shown.
                        Toast.makeText(context, context.getResources().getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                        String failure = "onDownloadFailed: " + errorMessage;
                        VideoApiHelper.dismissLoadingDialog();
                    }

                    @Override
                    public void onDownloadComplete(DownloadRequest request) {
                        downloadedPath = destinationUri.toString();
                        // shareAfter true shares the watermarked file; openForMix false skips the
                        // recorder.
                        applyWatermark(TicTic.videoId, String.valueOf(destinationUri), true, false);

                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {

                    }


                });
        // Queued on the manager; the listener above receives the outcome.
        downloadManager.add(downloadRequest);
    }

    /**
     * Writes AppPrefs.storagePath + video_id + ".mp4" with the watermark drawn in the top-left
     * corner. WatermarkCallback then finishes on the UI thread: it deletes the input, scans the
     * output and, as shareAfter and openForMix say, shares the file or opens the mix recorder.
     */
    public void applyWatermark(String video_id, String filePathNoWaterMark, boolean shareAfter, boolean openForMix) {
        String message = "Applywatermark: videoId - " + video_id + " filePathNoWaterMark - " + filePathNoWaterMark;
        String output = AppPrefs.storagePath + video_id + ".mp4";

        Bitmap bitmap = Functions.getBitmap(WatchVideos_F.this, R.drawable.watermark_vidloo);
        int width = 0, height = 0;
        // output width: the screen width, or the video width when reading sizes failed
        int outputWidth;
        // Output height is the video height, or the screen height when the video reports 0. On any
        // failure, outputWidth falls back to the width read so far, or the screen width if none
        // was read, and a height not read becomes the screen height.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePathNoWaterMark);
            // extractMetadata returns text; a null or non-numeric value throws here and sends the
            // sizing to the catch branch.
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            if (width < screenWidth) {
                width = screenWidth;
            }
            if (height == 0) {
                height = screenHeight;
            }
            // Example: a 1440 x 2560 video on a 1080 x 2340 screen is composed at 1080 x 2560.
            outputWidth = screenWidth;

        } catch (Exception e) {
            e.printStackTrace();
            outputWidth = width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
            if (height == 0) {
                height = getResources().getDisplayMetrics().heightPixels;
            }
        }

        float density = getResources().getDisplayMetrics().density;
        float bitmapRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();


        // The watermark is a third of the output width and is doubled on density 1.5 screens: 1080
        // gives 360, or 720 at that density.
        int watermarkWidth = outputWidth / 3;
        if (density == 1.5) {
            watermarkWidth = watermarkWidth * 2;
        }
        // The height keeps the bitmap's aspect ratio: a 400 x 100 logo scaled to width 360 becomes
        // 90 high.
        int watermarkHeight = (int) (watermarkWidth * bitmapRatio);
        bitmap = Bitmap.createScaledBitmap(bitmap, watermarkWidth, watermarkHeight, false);

        GlWatermarkFilter overlay = new GlWatermarkFilter(bitmap, GlWatermarkFilter.Position.LEFT_TOP);

        com.daasuu.gpuv.composer.GPUMp4Composer processor = new com.daasuu.gpuv.composer.GPUMp4Composer(filePathNoWaterMark, output);

        // PRESERVE_ASPECT_CROP scales the video to cover outputWidth by height and crops whatever
        // overflows; the listener receives completion or failure.
        processor.filter(overlay).size(outputWidth, height)
                .fillMode(com.daasuu.gpuv.composer.FillMode.PRESERVE_ASPECT_CROP)
                .listener(new WatermarkCallback(this, filePathNoWaterMark, output, shareAfter, openForMix)).start();
    }

    /**
     * Shares the file as a content Uri through the system chooser with a promotional text, granting
     * read access to the receiver. Any exception, such as from a path outside the FileProvider's
     * roots, is swallowed.
     */
    public final void sendtoother(String path) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared for this app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " - True Indian Short Video Maker App by Sample Studio and enjoy the most viral short video.\n" + "Click here to download now \uD83D\uDC49 https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the like locally before telling the server: liked "1" becomes "0" and the count drops
     * by one, and any other value becomes "1" and the count rises, e.g. "10" to "11"; like_count
     * must be numeric or parseInt throws.
     */
    public void toggleLike(int position, Home_Get_Set post) {
        String likeOrUnlike;
        if (post.liked.equals("1")) {
            // unlike
            post.like_count = "" + (Integer.parseInt(post.like_count) - 1);
            likeOrUnlike = "0";
        } else {
            // like
            post.like_count = "" + (Integer.parseInt(post.like_count) + 1);
            likeOrUnlike = "1";
        }
        // The item is removed and added back at the same index, then the whole adapter redraws.
        videos.remove(position);
        post.liked = likeOrUnlike;
        videos.add(position, post);
        videoAdapter.notifyDataSetChanged();

        // The server's answer is not used, so the local state stays as set above whatever the
        // request returns.
        VideoApiHelper.likeOrDislikeVideo(this, post.video_id, likeOrUnlike, new ResultListener<String>() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onListLoaded(ArrayList<String> data) {
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only when the container holds no fragment, so an open comments, profile
        // or tag screen keeps the video paused.
        Fragment fragment = getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);
        // Reattaches the keyboard listener that onPause clears.
        keyboardHeightPopup.setKeyboardListener(this);
        // resume playback
        if (player != null && !player.getPlayWhenReady() && fragment == null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the current player and closes the keyboard popup.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        keyboardHeightPopup.clearListenerAndDismiss();
    }

    /**
     * Also called directly before opening profiles and tags, which pauses the video and stops
     * keyboard updates while the fragment is shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        keyboardHeightPopup.setKeyboardListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * A negative Y is stored as bottomOffset and so cancels out: Y -150 sets bottomOffset to 150
     * and the margin to 0, and a later Y of 600 gives a margin of 750; the container keeps its
     * current size and only its bottom margin moves.
     */
    @Override
    public void onKeyboardHeightChanged(int Y, int keyboardHeight) {
        String message = "" + Y;
        if (Y < 0) {
            bottomOffset = Math.abs(Y);
        }
        int height = videoContainer.getHeight();
        int width = videoContainer.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.bottomMargin = Y + bottomOffset;
        videoContainer.setLayoutParams(params);
    }

    /**
     * Size of the last negative Y seen by onKeyboardHeightChanged, added to every later margin.
     */
    public int bottomOffset = 0;

    /**
     * Logged-in users post non-empty text as a comment on the video at currentPosition, addressed
     * to its uploader's fb_id; other users go to login.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendCommentButton:
                if (AppPrefs.prefs.getBoolean("is_login", false)) {
                    String comment = commentInput.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        postComment(videos.get(currentPosition).fb_id, videos.get(currentPosition).video_id, comment);
                    }
                } else {
                    startLoginActivity();
                }
                break;
        }
    }

    /**
     * Called by VideoPrivacyFragment when it is done; it hides the overlay that blocked taps and,
     * if an updated item comes back, puts it at clickedPosition.
     */
    @Override
    public void onBundle(Bundle bundle) {
        overlayFrame.setVisibility(View.GONE);
        if (bundle != null) {
            Home_Get_Set item = (Home_Get_Set) bundle.getSerializable("selectedvideoItem");
            if (item != null) {
                videos.set(clickedPosition, item);
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * message is the new comment count as text; it is written into the current item and the
     * adapter is refreshed for that position, and non-numeric text throws NumberFormatException.
     */
    @Override
    public void onMessage(String message) {
        int commentCount = Integer.parseInt(message);
        Home_Get_Set post = videos.get(currentPosition);
        post.video_comment_count = "" + commentCount;
        videos.set(currentPosition, post);
        videoAdapter.setItems(currentPosition, videos);
    }

    /**
     * Asks the system media scanner to index the file so it shows up in gallery apps.
     */
    public void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                String message = "Scan_file: onScanCompleted - path = " + path + " thread - " + (Looper.myLooper() == Looper.getMainLooper());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        });


    }

    /**
     * Builds the vertical pager: a LinearLayoutManager with a PagerSnapHelper so each scroll
     * settles on one video, the adapter with its click dispatch, and the scroll listener that
     * drives playback.
     */
    public void setupVideoList() {
        videoList = findViewById(R.id.videoList);
        layoutManager = new LinearLayoutManager(context);
        videoList.setLayoutManager(layoutManager);
        videoList.setHasFixedSize(false);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(videoList);
        videoAdapter = new FeedAdapter(context, videos, new FeedAdapter.FeedItemClickListener() {
            @Override
            public void onItemClick(int position, Home_Get_Set post, View view) {

                // Stored before dispatch so later callbacks such as onBundle, onDuetClicked and
                // the privacy sheet know which item and index were clicked.
                selectedVideo = post;
                clickedPosition = position;
                switch (view.getId()) {
                    case R.id.duet_btn:
                        onPause();
                        openDuetProfile(selectedVideo, false);
                        break;
                    case R.id.txt_username:
                        onPause();
                        openUserProfile(selectedVideo, false);
                        break;
                    case R.id.share_layout:
                        // Sharing goes through handleVideoAction, which checks the storage
                        // permission first.
                        handleVideoAction(selectedVideo, "share");
                        break;
                    case R.id.comment_layout:
                        openComments();
                        break;
                    case R.id.saveVideo:
                        if (AppPrefs.prefs.getBoolean("is_login", false)) {
                            // Saving needs login and downloads a watermarked copy without sharing
                            // it.
                            downloadVideoFromServer(selectedVideo, false);
                        } else {
                            startLoginActivity();
                        }
                        break;
                    case R.id.img_sound:
                    case R.id.music_layout:
                        // The sound screen opens only once storage, audio and camera permissions
                        // are all granted; a tap that starts the request does nothing else.
                        if (ensurePermissions()) {
                            openVideoSound(post);
                        }
                        break;
                    case R.id.like_layout:
                        if (AppPrefs.prefs.getBoolean("is_login", false)) {
                            toggleLike(position, selectedVideo);
                        } else {
                            startLoginActivity();
                        }
                        break;
                    case R.id.img_avatar:
                        onPause();
                        openUserProfile(selectedVideo, false);
                        break;

                    case R.id.report:
                        if (AppPrefs.prefs.getBoolean("is_login", false)) {
                            showReportDialog(post);
                        } else {
                            startLoginActivity();
                        }
                        break;

                    case R.id.img_more:
                        if (AppPrefs.prefs.getBoolean("is_login", false)) {
                            handleVideoAction(selectedVideo, "more_my_videos");
                        } else {
                            startLoginActivity();
                        }
                        break;


                }
            }
        });

        // Stable ids let the adapter keep item views across notifyDataSetChanged calls.
        videoAdapter.setHasStableIds(true);
        videoList.setAdapter(videoAdapter);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This returns -1 while no item is fully on screen, e.g. mid-swipe, so playback
                // switches only once a page has settled on a new index.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position > -1 && position != currentPosition) {
                    currentPosition = position;
                    // The old player is released before the new one is made, because player holds
                    // only the latest instance.
                    releasePlayer();
                    checkNetworkAndPlay();
                }
            }
        });


        videoList.scrollToPosition(initialPosition);
        if (openCommentsOnStart) {
            // Comments opened at start belong to the first item of the list, whatever
            // initialPosition is.
            selectedVideo = originalVideos.get(0);
            openComments();

        }


    }

    /**
     * Requires login; for a selected item, comments open when allow_comments is empty or "true" in
     * any letter case, and any other value shows that the uploader turned them off.
     */
    public final void openComments() {
        if (AppPrefs.prefs.getBoolean("is_login", false)) {
            if (selectedVideo != null && TextUtils.isEmpty(selectedVideo.allow_comments) || selectedVideo.allow_comments.equalsIgnoreCase("true")) {
                showCommentsFragment(selectedVideo);
            } else {
                AppPrefs.showMessage(WatchVideos_F.this, getString(R.string.user_disabled_comment_feature));
            }

        } else {
            startLoginActivity();
        }
    }

    /**
     * Adds a red thumbs-up centred in the item's layout and removes it when the fade-out ends, so
     * repeated taps leave no views behind.
     */
    public final void showLikeHeart(Home_Get_Set videoInfo, RelativeLayout relativeLayout, MotionEvent event) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        ImageView heart = new ImageView(getApplicationContext());
        int x_cord = (int) width / 2;
        int y_cord = (int) height / 2;

        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        heart.setLayoutParams(relparams);
        heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
        heart.setColorFilter(getResources().getColor(app.pnd.adshandler.R.color.red_google));
        relativeLayout.addView(heart);
        Animation animation = AnimationUtils.loadAnimation(context, app.pnd.adshandler.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout.removeView(heart);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        heart.startAnimation(animation);
    }

    /**
     * Shows the same centred, fading icon as showLikeHeart, tinted red only when the video's liked
     * is not "1"; VideoGestureListener calls it only for unliked videos, so a double tap always
     * shows it red.
     */
    public void showLikeOrUnlikeHeart(Home_Get_Set videoInfo, RelativeLayout relativeLayout, MotionEvent event) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int x_cord = displaymetrics.widthPixels / 2;
        int y_cord = height / 2;

        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView heart = new ImageView(getApplicationContext());
        relparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        heart.setLayoutParams(relparams);
        if (videoInfo.liked.equals("1")) {
            heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
        } else {
            heart.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
            heart.setColorFilter(getResources().getColor(app.pnd.adshandler.R.color.red_google));
        }
        relativeLayout.addView(heart);
        Animation animation = AnimationUtils.loadAnimation(context, app.pnd.adshandler.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout.removeView(heart);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        heart.startAnimation(animation);
    }

    /**
     * Opens HashTagFragment for the clicked tag in the container, on the back stack with slide
     * animations.
     */
    public final void showTagFragment(String tag) {
        Fragment hashTagFragment = new HashTagFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragVideoShow = fm.beginTransaction();
        fragVideoShow.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right, R.anim.in_from_right, R.anim.out_from_left);
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        hashTagFragment.setArguments(bundle);
        fragVideoShow.addToBackStack(null);
        fragVideoShow.replace(app.pnd.adshandler.R.id.container, hashTagFragment).commit();
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is chosen; otherwise that button's label is
     * sent as the reason. The success reply arrives in onSuccess and shows the message only if it
     * parses as JSON.
     */
    public final void showReportDialog(final Home_Get_Set selectedVideo) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_dialog_report);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        final RadioGroup group = dialog.findViewById(R.id.radioGroup);
        TextView yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selected = group.getCheckedRadioButtonId();
                RadioButton radioButton = dialog.findViewById(selected);
                if (selected == -1) {
                    AppPrefs.showMessage(WatchVideos_F.this, getString(R.string.nothing_selected));
                } else {
                    dialog.dismiss();

                    VideoApiHelper.reportVideo(WatchVideos_F.this, selectedVideo, String.valueOf(radioButton.getText()), AppPrefs.prefs.getString("u_id", ""), new ResultListener<String>() {
                        @Override
                        public void onFailure(String error) {
                            // A failed report only closes the dialog again and shows no message.
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String message) {
                            try {
                                JSONObject obj = new JSONObject(message);
                                AppPrefs.showMessage((Activity) context, getString(R.string.report_added));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onListLoaded(ArrayList<String> data) {
                        }
                    });
                }
            }
        });

        TextView no = dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the mix recorder at 30 fps with a GOP of 30, software H.264, HD quality and fill
     * cropping, with path as the video to record alongside.
     */
    public void openMixRecorder(String path) {
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder().setResulutionMode(0).setRatioMode(2).setGop(30).setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG).setFrameRate(30).setCropMode(VideoDisplayMode.FILL).setVideoQuality(VideoQuality.HD).build();

        AlivcSvideoMixRecordActivity.startMixRecord(this, recordParam, path, RenderingMode.FaceUnity, false);

    }

    /**
     * The prompt's choice comes back through onBottomSheetItemSelected, where
     * permissionRequestState decides what happens.
     */
    public final void showStoragePermissionSheet() {
        BottomSheetFragment.showAlertPromptBottomSheetFragmentForPermis(getSupportFragmentManager(), getString(R.string.permissions), "Only_Storage", getString(R.string.allow), getString(R.string.cancel), R.drawable.ic_info_blue, this);
    }

    /**
     * Before Android M, storage access is granted at install, so the action sheet opens at once.
     * From M on, a missing write permission shows the storage prompt instead, and with the
     * permission the video's url, id and username go into TicTic for the later share and delete
     * steps.
     */
    public final void handleVideoAction(Home_Get_Set selectedVideo, String aTypeOfAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionRequestState = storagePermissionCode;
                // When the system would show a rationale, the prompt asks again; otherwise, once
                // the permission has been asked for before, showRationale becomes false and the
                // prompt opens the app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationale = true;
                    showStoragePermissionSheet();
                } else {
                    boolean permissionStatus = mPrefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                    if (permissionStatus) {
                        showRationale = false;
                        showStoragePermissionSheet();
                    } else {
                        // On the first request showRationale keeps its current value, which is
                        // false unless an earlier prompt set it.
                        showStoragePermissionSheet();
                    }
                }
                // The "asked before" flag is saved after every prompt, and commit writes it
                // synchronously.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.commit();
            } else {
                // downloadurl and shareurl both get the video url; startDownloadForShare and
                // downloadVideoFile read these statics later.
                TicTic.downloadurl = selectedVideo.video_url;
                TicTic.shareurl = selectedVideo.video_url;
                TicTic.videoId = selectedVideo.video_id;
                TicTic.videoUsername = selectedVideo.username;
                showVideoActionSheet(selectedVideo, aTypeOfAction);
            }

        } else {
            TicTic.downloadurl = selectedVideo.video_url;
            TicTic.shareurl = selectedVideo.video_url;
            TicTic.videoId = selectedVideo.video_id;
            TicTic.videoUsername = selectedVideo.username;
            showVideoActionSheet(selectedVideo, aTypeOfAction);
        }
    }

    /**
     * Plays the item at position in its row; a missing url or the text "null" shows a message and
     * finishes the activity.
     */
    public void playVideoAt(int position) {
        Home_Get_Set storyPost = videos.get(position);
        if (storyPost != null && !TextUtils.isEmpty(storyPost.video_url) && !storyPost.video_url.equalsIgnoreCase("null")) {

        } else {
            AppPrefs.showMessage(WatchVideos_F.this, getString(R.string.video_not_exist));
            finish();
        }

        // Keeps between 1024 and 1024 ms buffered, starts playback after 500 ms, and restarts
        // after a stall once 1024 ms are buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1024, 1024, 500, 1024).createDefaultLoadControl();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        SimpleExoPlayer simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));
        // The item's video_url is used as a progressive media source.
        ExtractorMediaSource audioSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(storyPost.video_url));
        simpleExoPlayer.prepare(audioSource);
        // REPEAT_MODE_ALL loops the single video.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The activity listens for buffering so it can show or hide playerProgress.
        simpleExoPlayer.addListener(this);
        // The row's view must already be laid out; it is the one the scroll listener found fully
        // visible.
        View itemview = layoutManager.findViewByPosition(position);
        PlayerView playerView = itemview.findViewById(R.id.playerView);
        playerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.setPlayWhenReady(true);
        // Kept in player so the lifecycle methods and the next releasePlayer act on it.
        player = simpleExoPlayer;

        RelativeLayout relativeLayout = itemview.findViewById(R.id.ViewHolederAt);

        // Gestures on the video go to a VideoTouchListener bound to this item, player and
        // position.
        playerView.setOnTouchListener(new VideoTouchListener(this, storyPost, simpleExoPlayer, relativeLayout, position));
        TextView videoDescription = itemview.findViewById(R.id.txt_description);
        // Hashtags in the description are coloured cyan and open the tag screen, pausing playback
        // first.
        com.volokh.danylo.hashtaghelper.HashTagHelper.Creator.create(context.getResources().getColor(app.pnd.adshandler.R.color.cyan), new com.volokh.danylo.hashtaghelper.HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashtag) {
                onPause();
                showTagFragment(hashtag);
            }
        }).handle(videoDescription);


        ImageView musicIcon = itemview.findViewById(R.id.img_sound);
        Animation animationRotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        musicIcon.startAnimation(animationRotate);
        // Views are counted only for logged-in users watching a list other than their own
        // profile's.
        if (!isMyProfile && AppPrefs.prefs.getBoolean("is_login", false))
            VideoApiHelper.updateVideoView(this, storyPost.video_id);

        // The item is fetched again so its counts and like state are current, and parseSingleVideo
        // replaces it at this index.
        fetchSingleVideo(position);
    }

    /**
     * Plays currentPosition when online; otherwise it shows the no-internet dialog, whose retry
     * runs this check again, so playback starts once a retry finds a connection.
     */
    public final void checkNetworkAndPlay() {
        if (BaseUtils.isNetworkConnected(this)) {
            playVideoAt(currentPosition);
        } else {
            NoInternetConnectionDialog noInternetDialog = new NoInternetConnectionDialog();
            noInternetDialog.setRetryClickListener(() -> checkNetworkAndPlay());
            noInternetDialog.showNoInternetDialog(this);
        }
    }

    /**
     * The send button is swapped for the spinner until the server answers. On success the count
     * becomes the local value plus one; on failure the text stays for another try.
     */
    public void postComment(String creatorId, String videoId, String comment) {
        commentProgress.setVisibility(View.VISIBLE);
        sendCommentButton.setVisibility(View.GONE);
        VideoApiHelper.postComment(this, videoId, creatorId, comment, new ResultListener<Home_Get_Set>() {
            @Override
            public void onFailure(String error) {
                commentProgress.setVisibility(View.GONE);
                sendCommentButton.setVisibility(View.VISIBLE);
                Toast.makeText(context, getString(R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
            }

            // A successful post is reported here rather than in onSuccess, and the count update
            // goes through onMessage.
            @Override
            public void onListLoaded(ArrayList<Home_Get_Set> data) {
                commentInput.setText(null);
                commentProgress.setVisibility(View.GONE);
                sendCommentButton.setVisibility(View.VISIBLE);
                int commentCount = Integer.parseInt(videos.get(currentPosition).video_comment_count) + 1;
                onMessage("" + commentCount);

            }
        });
    }

    /**
     * Detaches this activity before releasing so the old player no longer drives playerProgress;
     * the field still points at the released player until playVideoAt replaces it.
     */
    public void releasePlayer() {
        // release player
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
    }

    /**
     * Index of the last item clicked in the adapter, used by onBundle to put back an edited item.
     */
    public int clickedPosition;
    /**
     * Item shown first for a list from the intent; 0 when the extra is absent.
     */
    public int initialPosition = 0;

    /**
     * Sheet 4 compares position with string resource ids: video_privacy opens the privacy screen
     * and delete asks for confirmation. Sheet 5 with position 10 acts on permissionRequestState,
     * and sheet 7 with position 14 requests storage directly.
     */
    @Override
    public void onBottomSheetItemSelected(int sheetID, int position) {
        if (sheetID == 4) {
            if (position == com.aliyun.svideo.crop.R.string.video_privacy) {
                // The overlay swallows taps on the feed until onBundle hides it.
                overlayFrame.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selected_item", selectedVideo);
                Fragment videoPrivacyFragment = new VideoPrivacyFragment(this);
                videoPrivacyFragment.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragVideoShow = fm.beginTransaction();
                fragVideoShow.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter_anim, R.anim.exit_anim);
                fragVideoShow.addToBackStack(null);
                fragVideoShow.replace(app.pnd.adshandler.R.id.container, videoPrivacyFragment).commit();
            } else if (position == com.aliyun.svideo.crop.R.string.delete) {
                showDeleteConfirmation();
            }

        } else if (sheetID == 5 && position == 10) {
            if (permissionRequestState == storagePermissionCode) {
                // With showRationale the system is asked again with request code 100; otherwise
                // the app settings open with request code 101, along with a hint to grant the
                // permission there.
                if (showRationale) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                } else {
                    openedSettings = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 101);
                    AppPrefs.showMessage((Activity) context, getString(R.string.go_to_permissions));
                }
            } else if (permissionRequestState == deletePermissionCode) {
                // The delete uses TicTic.videoId, which handleVideoAction set, not selectedVideo.
                deleteVideo(TicTic.videoId);
            }
        } else if (sheetID == 7 && position == 14) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Replaces videos with a new list built from the reply; a non-200 code leaves it empty, and a
     * JSONException stops parsing without calling setupVideoList.
     */
    public void parseVideoList(String response) {
        videos = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("code").equals("200")) {
                JSONArray jsonArray = jsonObject.getJSONArray("msg");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    Home_Get_Set home = new Home_Get_Set();
                    // Each entry maps to a Home_Get_Set: user fields from user_info, sound fields
                    // from sound and its audio_path, counts from count, and the video's own fields
                    // from the top level.
                    home.fb_id = jsonObject1.optString("fb_id");
                    JSONObject channel_user = jsonObject1.optJSONObject("user_info");
                    home.username = channel_user.optString("username");
                    // Missing names fall back to the app name and "User", and a missing picture to
                    // the text "null".
                    home.first_name = channel_user.optString("first_name", context.getResources().getString(R.string.app_name));
                    home.last_name = channel_user.optString("last_name", "User");
                    home.profile_pic = channel_user.optString("profile_pic", "null");
                    home.verified = channel_user.optString("verified");


                    JSONObject sound = jsonObject1.optJSONObject("sound");
                    home.sound_id = sound.optString("id");
                    home.sound_name = sound.optString("sound_name");
                    home.sound_desc = sound.optString("description");
                    home.sound_pic = sound.optString("thum");
                    home.sound_section = sound.optString("section");

                    JSONObject jsonObjectSoundPath = sound.optJSONObject("audio_path");
                    home.sound_url_mp3 = jsonObjectSoundPath.optString("mp3");
                    home.sound_url_acc = jsonObjectSoundPath.optString("acc");


                    JSONObject jsonObject2 = jsonObject1.optJSONObject("count");
                    home.like_count = jsonObject2.optString("like_count");
                    home.video_comment_count = jsonObject2.optString("video_comment_count");
                    home.view_count = jsonObject2.optString("view");

                    // The video's id is read from "id" and its url from "video".
                    home.video_id = jsonObject1.optString("id");
                    home.liked = jsonObject1.optString("liked");
                    home.video_url = jsonObject1.optString("video");
                    home.video_description = jsonObject1.optString("description");
                    home.thum = jsonObject1.optString("thum");
                    home.created_date = jsonObject1.optString("created");
                    home.allow_comments = jsonObject1.optString("allow_comments");
                    home.allow_duet = jsonObject1.optString("allow_duet");
                    home.allow_download = jsonObject1.optString("allow_download");
                    home.duet_id = jsonObject1.optString("duet_id");
                    home.duet_username = jsonObject1.optString("duet_username");

                    videos.add(home);

                }
                // originalVideos is rebuilt as a separate list of the same items.
                originalVideos = new ArrayList<>();
                originalVideos.addAll(videos);
                setupVideoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Each entry in the reply replaces the item at clickedposition, so with several entries the
     * last one wins.
     */
    public void parseSingleVideo(int clickedposition, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("code").equals("200")) {
                JSONArray jsonArray = jsonObject.getJSONArray("msg");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    Home_Get_Set home = new Home_Get_Set();
                    home.fb_id = jsonObject1.optString("fb_id");
                    JSONObject channel_user = jsonObject1.optJSONObject("user_info");
                    home.username = channel_user.optString("username");
                    home.first_name = channel_user.optString("first_name", context.getResources().getString(R.string.app_name));
                    home.last_name = channel_user.optString("last_name", "User");
                    home.profile_pic = channel_user.optString("profile_pic", "null");
                    home.verified = channel_user.optString("verified");


                    JSONObject sound = jsonObject1.optJSONObject("sound");
                    home.sound_id = sound.optString("id");
                    home.sound_name = sound.optString("sound_name");
                    home.sound_desc = sound.optString("description");
                    home.sound_pic = sound.optString("thum");
                    home.sound_section = sound.optString("section");

                    JSONObject jsonObjectSoundPath = sound.optJSONObject("audio_path");
                    home.sound_url_mp3 = jsonObjectSoundPath.optString("mp3");
                    home.sound_url_acc = jsonObjectSoundPath.optString("acc");


                    JSONObject jsonObject2 = jsonObject1.optJSONObject("count");
                    home.like_count = jsonObject2.optString("like_count");
                    home.video_comment_count = jsonObject2.optString("video_comment_count");
                    home.view_count = jsonObject2.optString("view");

                    home.video_id = jsonObject1.optString("id");
                    home.liked = jsonObject1.optString("liked");
                    home.video_url = jsonObject1.optString("video");
                    home.video_description = jsonObject1.optString("description");
                    home.thum = jsonObject1.optString("thum");
                    home.created_date = jsonObject1.optString("created");
                    home.allow_comments = jsonObject1.optString("allow_comments");
                    home.allow_duet = jsonObject1.optString("allow_duet");
                    home.allow_download = jsonObject1.optString("allow_download");
                    home.duet_id = jsonObject1.optString("duet_id");
                    home.duet_username = jsonObject1.optString("duet_username");

                    // Removing and then adding keeps the list size and the item's index unchanged.
                    videos.remove(clickedposition);
                    videos.add(clickedposition, home);
                    String e = "Singal_Video_Parse_data after removeAdd - list size - " + videos.size();
                    videoAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Loads one video by id as a full list through parseVideoList. The push token is fetched once
     * and kept in MainMenuActivity.token.
     */
    public final void fetchVideoDetails(String video_id) {
        if (MainMenuActivity.token == null) {
            MainMenuActivity.token = FirebaseInstanceId.getInstance().getToken();
        }
        JSONObject params = new JSONObject();
        try {
            // A logged-out user is sent as fb_id "0".
            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("token", MainMenuActivity.token);
            params.put("video_id", video_id);
            // Language and country come from AppPrefs.
            params.put("language", AppPrefs.getLanguage());
            params.put("country", AppPrefs.getCountry(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postJson(context, "https://video-service.example/API/index.php?p=showAllVideos", params, new StringCallback() {
            @Override
            public void accept(String response) {
                parseVideoList(response);
            }
        });
    }

    /**
     * Requests one video again and hands the reply, with the captured index, to parseSingleVideo,
     * so the update lands at the index that was asked for even if the user has scrolled on.
     */
    public final void fetchSingleVideo(int clickedPosition) {
        try {
            JSONObject params = new JSONObject();

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            // The token comes from the stored device_token, or "Null" when none is saved.
            params.put("token", AppPrefs.prefs.getString("device_token", "Null"));
            params.put("video_id", videos.get(clickedPosition).video_id);

            HttpClient.postJson(context, "https://video-service.example/API/index.php?p=showAllVideos", params, new StringCallback() {
                @Override
                public void accept(String response) {
                    parseSingleVideo(clickedPosition, response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }
    }

    /**
     * Passes the path to sendtoother.
     */
    public final void shareVideoFile(String localPath) {
        sendtoother(localPath);

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only buffering and ready change the spinner; idle and ended leave it as it is.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                playerProgress.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                playerProgress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onSeekProcessed() {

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
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {


    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onFilterClicked(String filter) {

    }

    @Override
    public void onDuetClicked() {
        // A duet downloads the selected video with openForMix true, so the recorder opens on the
        // watermarked file.
        downloadVideoFromServer(selectedVideo, true);

    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);
        // The privacy screen can refuse back through confirmDiscard.
        if (currentFragment != null && currentFragment instanceof VideoPrivacyFragment) {
            if (((VideoPrivacyFragment) currentFragment).confirmDiscard()) {
                super.onBackPressed();
            }
        } else if ((videoId != null && dataUri != null) || fromNotification) {
            // If comments opened at start, the first back only pops them and clears the flag, and
            // the next back goes to the main menu.
            if (openCommentsOnStart) {
                super.onBackPressed();
                openCommentsOnStart = false;
            } else {
                startActivity(new Intent(this, MainMenuActivity.class));
                finish();
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveVideoClicked() {
        // The save runs only when checkStoragePermission returns true.
        if (VideoApiHelper.checkStoragePermission(this)) {
            downloadVideoFromServer(selectedVideo, false);
        }

    }

    @Override
    public void onShareIconClicked(String title) {
        // Titles are compared with the localized labels, ignoring case; the WhatsApp label and the
        // status label both go to shareToWhatsapp, and an unmatched title uses shareToOther.
        if (title.equalsIgnoreCase(getString(com.aliyun.svideo.crop.R.string.Whatsapp)) || title.equalsIgnoreCase(getString(com.aliyun.svideo.crop.R.string.wa_status))) {
            shareToWhatsapp();
        } else if (title.equalsIgnoreCase(getString(com.aliyun.svideo.crop.R.string.messenger))) {
            shareToMessenger();
        } else if (title.equalsIgnoreCase(getString(com.aliyun.svideo.crop.R.string.Facebook))) {
            shareToFacebook();
        } else if (title.equalsIgnoreCase(getString(com.aliyun.svideo.crop.R.string.sms))) {
            shareToSms();
        } else {
            shareToOther();
        }
    }

    /**
     * Each shareTo method records its target in shareAction and starts the same download,
     * watermark and share sequence through startDownloadForShare.
     */
    public final void shareToWhatsapp() {
        shareAction = BottomSheetFragment.ACTION_WHATSAPP;
        startDownloadForShare();
    }

    public final void shareToFacebook() {
        shareAction = BottomSheetFragment.ACTION_FACEBOOK;
        startDownloadForShare();
    }

    public final void shareToMessenger() {
        shareAction = BottomSheetFragment.ACTION_MESSENGER;
        startDownloadForShare();
    }

    public final void shareToSms() {
        shareAction = BottomSheetFragment.ACTION_SMS;
        startDownloadForShare();
    }

    public final void shareToOther() {
        shareAction = BottomSheetFragment.ACTION_OTHER;
        startDownloadForShare();
    }
}
