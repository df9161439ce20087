/*
 * Shows a page-snapping feed of server videos and plays the fully visible one through a local
 * caching proxy. onCreate leads to loadVideoList, whose reply parseVideoList adds to the shared
 * videoList before building or updating the adapter. The scroll listener tracks currentPosition
 * and calls resetAndReload, which releases the player, runs playVideoAt and chains
 * fetchVideoDetails into fetchSoundDetails. Row taps go through the adapter listener, which first
 * records selectedVideo and adapterPosition for the bottom-sheet callbacks. Share flows set
 * pendingShareAction, fetch a thumbnail or the video, watermark it and fire share intents;
 * UploadReceiver shows upload progress.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.customDialog.PromoBannerDialogFrag;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.aliyun.svideo.base.utils.Functions;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.recorder.activity.AlivcSvideoMixRecordActivity;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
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
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.Services.Upload_Service;
import com.galrifen.mastivideo.SimpleClasses.TicTic;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;
import com.galrifen.mastivideo.findFriends.FindFriendsActivity;

import app.util.DateUtils;
import app.comments.CommentFragment;
import app.common.HttpClient;
import app.common.MessageListener;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.feature.editor.config.EditConstants;
import app.fragment.ConfirmDialogFragment;
import app.fragment.MainTabsFragment;
import app.base.ui.BaseFragment;
import app.friends.FindFriendsFragment;
import app.hashtag.ui.HashTagFragment;
import app.profile.ProfileFragment;
import app.settings.ui.SettingsFragment;
import app.core.session.AppPrefs;
import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;
import com.thin.downloadmanager.ThinDownloadManager;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides player events this class receives the new comment count from CommentFragment through
 * MessageListener, bottom-sheet choices, the confirm dialog's answer and the promo banner's create
 * action. Its state sits in public fields, and this instance is handed to VideoTouchListener,
 * WatermarkCallback and DownloadResponseHandler, so those helpers can reach the same fields and
 * methods.
 */
public class HomeFragment extends BaseFragment implements Player.EventListener,
        MessageListener, View.OnClickListener, BottomSheetFragment.BottomSheetOptionsListener,
        ConfirmDialogFragment.ConfirmListener, PromoBannerDialogFrag.BannerCloseListner {
    /**
     * permissionRequestCode and saveRequestCode are the two values stored in pendingAction; the
     * shared confirm sheet (type 5, item 10) reads pendingAction to decide whether to ask for
     * storage access or to save selectedVideo.
     */
    public int permissionRequestCode = 1;
    public int saveRequestCode = 2;
    /**
     * Counts calls to playVideoAt and wraps back to 0, so it only ever holds 0 to 6.
     */
    public int promoCounter = 0;
    public boolean settingsOpened = false;
    public long lastClickTime = -1;
    public Context context;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SimpleExoPlayer player;
    public ProgressBar playerProgress;
    public ArrayList<Home_Get_Set> videoList;
    public HomeVideoAdapter feedAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public CardView uploadCard;
    public TextView commentCountText, uploadPercentText;
    public ProgressBar downloadProgress;
    public ImageView uploadThumb;
    public boolean showPermissionRationale;
    public UploadReceiver uploadReceiver;
    /**
     * -1 means no row is current. The scroll listener compares the first fully visible position
     * with this value to detect a page change, and onMessage, preloadNextVideo,
     * onPlayerStateChanged and resetIfNetworkAvailable all index videoList with it.
     */
    public int currentPosition = -1;
    /**
     * When true, becoming visible in setUserVisibleHint does not restart playback.
     */
    public boolean playerPaused = false;
    /**
     * Compared with == in saveThumbnailAndShare, so it must be assigned one of the
     * BottomSheetFragment ACTION constants and not an equal string built elsewhere.
     */
    public String pendingShareAction;
    public String downloadedPath = null;
    public ThinDownloadManager downloadManager;
    public SharedPreferences permissionPrefs;
    public Dialog dialog;
    public DonutProgress donutProgress;
    public TextView titleText;
    /**
     * Holds permissionRequestCode or saveRequestCode until the confirm sheet's positive button is
     * handled in onBottomSheetItemSelected.
     */
    public int pendingAction;
    public TextView likeText;
    public TextView relatedText;
    public ImageView loadingIcon;
    public ImageView idleIcon;
    public ImageView settingsIcon;
    public ImageView backIcon;
    /**
     * Mirrors the last setUserVisibleHint value; playVideoAt starts a new player only when it is
     * true, and onResume resumes only when it is true.
     */
    public boolean userVisible;
    public View bottomView;
    /**
     * selectedVideo and adapterPosition describe the row last tapped; the bottom-sheet, duet, save
     * and share callbacks act on them rather than on currentPosition.
     */
    public Home_Get_Set selectedVideo;
    /**
     * Set from getPromoBannerPosition in onViewCreated; playVideoAt shows the promo banner when it
     * plays this position.
     */
    public int initialPosition;
    public int adapterPosition;
    /**
     * True while the find-friends sheet is in the child fragment manager; onResume does not
     * restart playback while it is set, because hasBackStack only counts the activity's back
     * stack.
     */
    public boolean findFriendsShown = false;
    /**
     * Set by requestStoragePermission and cleared when the permission sheet's allow button (type
     * 7, item 14) is handled; while set, the end of the first clip reloads the player instead of
     * showing the confirm dialog.
     */
    public boolean storagePermissionRequested = false;
    public boolean stateFlag = false;
    public int countdown = 0;
    public final int requestCode = 5;

    /**
     * Returns true when there is nothing to check (null context, null array or an empty array) and
     * false at the first permission not granted. For example, with READ granted and WRITE denied
     * the loop reaches WRITE and returns false.
     */
    public static boolean hasStoragePermissionGroup(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a new HomeVideoAdapter over videoList and attaches it. Every click first records the
     * item and position, then dispatches on the clicked view's id; most actions need the
     * "is_login" preference and send a logged-out user to the login screen instead.
     */
    public void setupAdapter() {
        feedAdapter = new HomeVideoAdapter(context, videoList, (position, item, view) -> {
            selectedVideo = item;
            adapterPosition = position;
            switch (view.getId()) {
                case R.id.commentContainer:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        // Comments are blocked only when allow_comments is non-empty and not
                        // "true" in any case; "false" shows the toast, while an empty value still
                        // opens the comments.
                        if (!TextUtils.isEmpty(item.allow_comments) && !item.allow_comments.equalsIgnoreCase("true")) {
                            AppPrefs.showToast(getActivity(), getString(R.string.user_disabled_comment_feature));
                        } else {
                            openComments(item);
                        }
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.saveIcon:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        if (VideoApiHelper.checkStoragePermission(getActivity())) {
                            saveVideo(item, false);
                        }
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.duetIcon:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        // Duet skips the storage check done for save and calls saveVideo with
                        // isForDuet true.
                        saveVideo(item, true);
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.sound_lay:
                case R.id.img_sound_anim:
                    // Needs both read and write storage; when either is missing
                    // hasStoragePermission shows the permission sheet and returns false, so the
                    // sound screen is not opened on this tap.
                    if (hasStoragePermission()) {
                        openSoundDetails(item);
                    }
                    break;

                case R.id.like_container:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        toggleLike(position, item);
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.more_iocn:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        handleDownloadClick(item, "more");
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.follow_button:
                case R.id.follow_container:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        // followUser itself reads item.follow to choose between follow and
                        // unfollow, so both branches pass the same arguments.
                        if (item.follow.equals("0")) {
                            followUser(position, item, item.fb_id);
                        } else {
                            followUser(position, item, item.fb_id);
                        }
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.options_container:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        showReportDialog(item);
                    } else {
                        openLogin();
                    }
                    break;

                case R.id.reportIcon:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        showReportDialog(item);
                    } else {
                        openLogin();
                    }
                    break;

                // Sharing is the one row action that needs no login; with storage granted,
                // handleDownloadClick with "share" goes straight to shareOther.
                case R.id.share:
                case R.id.share_container:
                    handleDownloadClick(item, "share");
                    break;

                case R.id.profile_image:
                case R.id.username:
                case R.id.user_info_layout:
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {
                        pausePlayer();
                        openUserProfile(item, false);
                    } else {
                        openLogin();
                    }
                    break;

                default:
                    break;
            }
        });

        // RecyclerView rejects setHasStableIds once the adapter has observers, so it has to be
        // called before setAdapter registers the RecyclerView.
        feedAdapter.setHasStableIds(true);

        recyclerView.setAdapter(feedAdapter);
    }

    public final void openFindFriends(Context context) {
        startActivity(new Intent(context, FindFriendsActivity.class));
    }

    /**
     * Creates a new player for the row at position and binds it to that row's PlayerView, so the
     * row must already be laid out or findViewByPosition returns null. The caller must release the
     * previous player first, as resetAndReload does, because the player field is simply
     * overwritten. The URL goes through HttpProxyCacheServer, so playback reads from the proxy's
     * local address.
     */
    public void playVideoAt(int position) {
        Home_Get_Set singleVideo = videoList.get(position);
        // preloadNextVideo works from currentPosition, not from the position argument.
        preloadNextVideo();
        HttpProxyCacheServer proxy = TicTic.getProxy(context);
        String proxyUrl = proxy.getProxyUrl(singleVideo.video_url);

        // Buffer limits in milliseconds: at least 1024 and at most 1024 buffered, playback starts
        // after 500, and resumes after a rebuffer at 1024; the small values keep start-up short
        // when paging quickly.
        DefaultLoadControl build = new DefaultLoadControl.Builder().
                setBufferDurationsMs(1024, 1024, 500, 1024)
                .createDefaultLoadControl();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        SimpleExoPlayer newPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, build);

        // On a null player the method returns before the field is replaced, so player still points
        // at the previous instance.
        if (newPlayer == null) {
            return;
        }
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(
                        context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(proxyUrl));

        newPlayer.prepare(mediaSource);
        // While PREF_SWIPE_ANIM is still true the clip plays once so that STATE_ENDED fires and
        // onPlayerStateChanged can show the confirm dialog on item 0; after the flag is cleared,
        // clips loop.
        if (AppPrefs.prefs.getBoolean("PREF_SWIPE_ANIM", true)) {
            newPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        } else {
            newPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        // Lets onPlayerStateChanged drive the buffering spinner; releasePlayer removes this
        // listener before releasing.
        newPlayer.addListener(this);

        View recyclerItem = layoutManager.findViewByPosition(position);
        PlayerView promoPlayer = recyclerItem.findViewById(R.id.promotionalFeedPlayerView);
        promoPlayer.setPlayer(newPlayer);

        // A player prepared while the fragment is hidden stays paused until
        // setUserVisibleHint(true) starts it.
        newPlayer.setPlayWhenReady(userVisible);

        player = newPlayer;

        RelativeLayout topLayer = recyclerItem.findViewById(R.id.layer_top);

        promoPlayer.setOnTouchListener(new VideoTouchListener(this, singleVideo, newPlayer, topLayer, position));

        // Show promotional if applicable
        if (position == initialPosition && getPrefVariables().getBoolean("PREF_DISPLAY_PROMO_BANNERS", true)) {
            // The banner appears when the played position equals initialPosition and
            // PREF_DISPLAY_PROMO_BANNERS is still true; the flag is then written false, so it
            // shows once per install of the preference.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            //Create and show the dialog.
            PromoBannerDialogFrag newFragment = PromoBannerDialogFrag.newInstance(this, AppPrefs.prefs.getString(AppPrefs.promoBannerKey, ""), getActivity());
            newFragment.show(ft, "dialog");
            // Playback pauses behind the banner; closing it with create calls onBannerCloseCreate.
            pausePlayer();
            // commit writes synchronously, so the flag is stored before any later playVideoAt
            // reads it.
            getPrefVariables().edit().putBoolean("PREF_DISPLAY_PROMO_BANNERS", false).commit();
        }

        /*-------------# Region for hashtag strings */
        TextView descriptionText = recyclerItem.findViewById(R.id.Description_txt);
        // A tapped hashtag first runs onPause, which pauses the player through pausePlayer, and
        // then replaces the container with the hashtag page.
        HashTagHelper
                .Creator
                .create(context.getResources().getColor(R.color.white), s -> {
                    onPause();
                    openHashtagPage(s);
                }).handle(descriptionText);
        /*-------------# Region for sound rotation */
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        // The sound icon spins with R.anim.rotate for the row being played; a new animation starts
        // on each playVideoAt call for that row.
        ImageView songImage = recyclerItem.findViewById(R.id.img_sound);
        songImage.startAnimation(rotation);
        /*-------------# count the views for a videos */
        if (AppPrefs.prefs.getBoolean("is_login", false)) {
            // Only logged-in users report a view, and every playVideoAt call reports one,
            // including a replay of the same position through resetIfNetworkAvailable or
            // onConfirm.
            VideoApiHelper.updateVideoView(getActivity(), singleVideo.video_id);
        }

        promoCounter++;
        // Wraps after 6: the seventh increment gives 7, which resets to 0.
        if (promoCounter > 6) {
            promoCounter = 0;
        }
    }

    /**
     * Instagram-style, WhatsApp-style and Facebook sharing all share a watermarked thumbnail, so
     * they only set pendingShareAction and load the thumbnail; saveThumbnailAndShare later reads
     * the action.
     */
    public final void shareInstagram(Home_Get_Set model) {
        pendingShareAction = BottomSheetFragment.ACTION_INSTAGRAM;
        downloadThumbnailForShare(model);
    }

    /**
     * Adds a red heart centred in the row's top layer, fades it with R.anim.fade_out and removes
     * the view when the animation ends, so repeated taps do not leave icons behind in topLayer.
     */
    public final void showLikeAnimation(final Home_Get_Set item, final RelativeLayout topLayer, MotionEvent e) {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        ImageView heartIcon = new ImageView(FacebookSdk.getApplicationContext());
        int half_x = width / 2;
        int half_y = height / 2;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        heartIcon.setLayoutParams(rl);
        heartIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
        heartIcon.setColorFilter(getResources().getColor(R.color.red_google));
        topLayer.addView(heartIcon);
        //initialise Animation here and perform actions on animation end listener
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayer.removeView(heartIcon);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //starting anim
        heartIcon.startAnimation(anim);
    }

    /**
     * The login screen slides up from the bottom while the current screen leaves to the top.
     */
    public final void openLogin() {
        startActivity(new Intent(getActivity(), Login_A.class));
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * Long press on a video: the same "more" sheet as more_iocn, for logged-in users only. The
     * sheet callbacks act on selectedVideo and adapterPosition, so both are set first.
     */
    public static void showVideoOptions(HomeFragment fragment, Home_Get_Set video) {
        if (AppPrefs.prefs.getBoolean("is_login", false)) {
            fragment.selectedVideo = video;
            // indexOf compares with equals and gives -1 when the video is no longer in videoList,
            // in which case adapterPosition holds -1.
            fragment.adapterPosition = fragment.videoList.indexOf(video);
            fragment.handleDownloadClick(video, "more");
        } else {
            fragment.openLogin();
        }
    }

    /**
     * Index of the feed item on which the promo banner shows (the third video).
     */
    public int getPromoBannerPosition() {
        return 2;
    }

    /**
     * Same fading heart as showLikeAnimation, but it is tinted red only when item.liked is not
     * "1".
     */
    public void showLikeToggleAnimation(final Home_Get_Set item, final RelativeLayout topLayer, MotionEvent e) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int half_x = width / 2;
        int half_y = height / 2;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView heartIcon = new ImageView(FacebookSdk.getApplicationContext());

        rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        heartIcon.setLayoutParams(rl);
        if (item.liked.equals("1")) {
            heartIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
        } else {
            heartIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
            heartIcon.setColorFilter(getResources().getColor(R.color.red_google));
        }
        topLayer.addView(heartIcon);
        //initialise Animation here and perform actions on animation end listener
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayer.removeView(heartIcon);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //starting anim
        heartIcon.startAnimation(anim);
    }

    /**
     * Unlike the other share targets this shares the video file itself, so it downloads and
     * watermarks the video instead of the thumbnail.
     */
    public final void shareOther(Home_Get_Set model) {
        pendingShareAction = BottomSheetFragment.ACTION_OTHER;
        downloadVideoForShare(model);
    }

    /**
     * Stores saveRequestCode and the item before showing the confirm sheet, so the sheet's
     * positive button (type 5, item 10) saves this item after a storage check.
     */
    public final void confirmSaveVideo(Home_Get_Set model) {
        pendingAction = saveRequestCode;
        selectedVideo = model;
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(),
                getString(R.string.confirmation), getString(R.string.save_video_text),
                getString(R.string.save), getString(R.string.cancel), 0, this);
    }

    public final void shareWhatsapp(Home_Get_Set model) {
        pendingShareAction = BottomSheetFragment.ACTION_WHATSAPP;
        downloadThumbnailForShare(model);
    }

    /**
     * Only clears playWhenReady; the player keeps its buffer and position, unlike releasePlayer.
     */
    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Clears findFriendsShown so that onResume may restart playback, and removes only a
     * FindFriendsFragment.
     */
    public void hideFindFriendsSheet() {
        findFriendsShown = false;
        FragmentManager supportFragmentManager = getChildFragmentManager();
        Fragment sheet = supportFragmentManager.findFragmentById(R.id.relatedContainer);
        if (sheet instanceof FindFriendsFragment) {
            supportFragmentManager.beginTransaction().remove(sheet).commit();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 85 to the fixed name video_thumb.jpg in
     * AppPrefs.storageDir, so each share overwrites the previous thumbnail. The bitmap is recycled
     * here and must not be used by the caller afterwards. Any action other than the three matched
     * ones falls through to shareImage.
     */
    public final void saveThumbnailAndShare(Bitmap bitmap, Home_Get_Set model) {

        File file = new File(AppPrefs.storageDir, "video_thumb.jpg");

        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            // Recycling after the stream is closed is fine because the file already holds the
            // pixels.
            bitmap.recycle();
            // The loading dialog opened in downloadThumbnailForShare is closed before any share
            // screen starts; both catch blocks close it too, so it never stays up on failure.
            VideoApiHelper.dismissLoadingDialog();
            if (pendingShareAction == BottomSheetFragment.ACTION_WHATSAPP) {
                shareToWhatsapp(file.getAbsolutePath());
            } else if (pendingShareAction == BottomSheetFragment.ACTION_FACEBOOK) {
                shareToFacebook(file.getAbsolutePath(), model);
            } else if (pendingShareAction == BottomSheetFragment.ACTION_INSTAGRAM) {
                shareToInstagram(file.getAbsolutePath());
            } else {
                // shareImage receives the plain path wrapped in a Uri and turns it back into a
                // File to build a file URI.
                shareImage(Uri.parse(file.getAbsolutePath()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            VideoApiHelper.dismissLoadingDialog();
            AppPrefs.showToast(getActivity(), getString(R.string.failed_to_share_video));
        } catch (IOException e) {
            e.printStackTrace();
            VideoApiHelper.dismissLoadingDialog();
            AppPrefs.showToast(getActivity(), getString(R.string.failed_to_share_video));
        }
    }

    /**
     * Targets one app package; if building or starting the intent throws, for example when
     * FileProvider rejects the path, the same file goes to the generic chooser.
     */
    public final void shareToInstagram(String path) {
        try {
            Intent share = buildShareIntent(Intent.ACTION_SEND, path);
            share.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception e) {
            e.printStackTrace();
            shareGeneric(path);
        }
    }

    /**
     * The authority packageName + ".fileprovider" must match the provider declared for the app,
     * and the read flag lets the receiving app open the content URI. Failures are only printed;
     * the user gets no message from here.
     */
    public final void shareGeneric(String path) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    context, context.getPackageName() + ".fileprovider", new File(path)));
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String textToShare = "Download " + getString(R.string.app_name) +
                    " - True Indian Short Video Maker App by ExampleStudio and enjoy the most viral short video.\n" +
                    "Click here to download now \uD83D\uDC49 https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as shareToInstagram with a different target package, falling back to
     * shareGeneric when anything throws.
     */
    public final void shareToWhatsapp(String path) {
        try {
            Intent share = buildShareIntent(Intent.ACTION_SEND, path);
            share.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception e) {
            e.printStackTrace();
            shareGeneric(path);
        }
    }

    /**
     * Called from the scroll listener once the user moves from one row to another; clearing
     * PREF_SWIPE_ANIM turns off the end-of-clip prompt and makes later players loop.
     * getPrefVariables also initialises AppPrefs.prefs, so the write uses the same object the read
     * came from.
     */
    public void disableSwipeAnim() {
        if (getPrefVariables().getBoolean("PREF_SWIPE_ANIM", true)) {
            AppPrefs.prefs.edit().putBoolean("PREF_SWIPE_ANIM", false).commit();
        }
    }

    /**
     * ShareDialog.Mode.AUTOMATIC lets the Facebook SDK pick the native app or its web dialog,
     * whichever is available.
     */
    public final void shareToFacebook(String path, Home_Get_Set model) {

        // Shares the video's link through ShareDialog in AUTOMATIC mode.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(model.video_url)).build();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    public final void shareImage(Uri uri) {
        VideoApiHelper.dismissLoadingDialog();
        // Create and start the chooser
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setType("image/*");
        File file = new File(uri.toString());
        Uri myUri = Uri.fromFile(file);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/API/index.php?p=showMyAllVideos ");

        getActivity().startActivity(Intent.createChooser(sharingIntent, "Share to"));
    }

    /**
     * storagePermissionRequested stays true until the sheet's allow button is handled; meanwhile
     * onPlayerStateChanged reloads instead of prompting when the first clip ends.
     */
    public final void requestStoragePermission() {
        storagePermissionRequested = true;
        BottomSheetFragment.showAlertPromptBottomSheetFragmentForPermis(getChildFragmentManager(),
                getString(R.string.permissions), "Only_Storage", getString(R.string.allow),
                getString(R.string.cancel), R.drawable.storage_permissio, this);

    }

    /**
     * Starts the mix recorder against the downloaded source video with fixed settings: 30 fps, a
     * GOP of 30, HD quality, FILL crop and the software H.264 codec. The loading dialog opened by
     * saveVideo is closed after the recorder is launched.
     */
    public void startDuetRecording(String videoPath) {
        AliyunSnapVideoParam mediaParam = new AliyunSnapVideoParam.Builder()
                .setResulutionMode(0)
                .setRatioMode(2)
                .setGop(30)
                .setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG)
                .setFrameRate(30)
                .setCropMode(VideoDisplayMode.FILL)
                .setVideoQuality(VideoQuality.HD).build();

        AlivcSvideoMixRecordActivity.startMixRecord(getActivity(), mediaParam, videoPath, RenderingMode.FaceUnity, false);
        VideoApiHelper.dismissLoadingDialog();
    }

    /**
     * Recording is limited to 2000 to 15000 ms (2 * 1000 and 15 * 1000); codec and quality come
     * from EditConstants.QualityConfig.
     */
    public final void startRecord() {

        AlivcRecordInputParam inputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(15 * 1000)
                .setMinDuration(2 * 1000)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setGop(5)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setVideoRenderingMode(RenderingMode.Race)
                .build();

        AlivcSvideoRecordActivity.startRecord(getActivity(), inputParam);
    }

    /**
     * parseVideoList calls this for later pages (offset > 0) and refreshFeedItems for the first
     * page; both build the adapter when none exists yet.
     */
    public final void appendFeedItems() {
        if (feedAdapter != null) {
            feedAdapter.setVideos(videoList);
        } else {
            setupAdapter();
        }
    }

    public final void refreshFeedItems() {
        if (feedAdapter != null) {
            feedAdapter.updateVideos(videoList);
        } else {
            setupAdapter();
        }
    }

    /**
     * Called on every page change: the old player is released and a new one is built for
     * currentPosition, so only one player is alive at a time.
     */
    public void resetAndReload() {
        releasePlayer();
        resetIfNetworkAvailable();
    }

    /**
     * loading true highlights the following tab and false the related one, and each makes the
     * other tab clickable. feedType is the "type" that loadVideoList sends, so this must run
     * before loadVideoList. swipeRefresh is stopped first and restarted only in the following
     * branch.
     */
    public void setTabState(boolean loading, String tabType) {
        setLoadingVisible(loading);
        MainMenuActivity.feedType = tabType;
        swipeRefresh.setRefreshing(false);
        if (!loading) {
            backIcon.setVisibility(View.VISIBLE);
            relatedText.setTextColor(context.getResources().getColor(R.color.white));
            likeText.setTextColor(context.getResources().getColor(R.color.black5));
            likeText.setClickable(true);
            relatedText.setClickable(false);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
            relatedText.setTextColor(context.getResources().getColor(R.color.black5));
            likeText.setTextColor(context.getResources().getColor(R.color.white));
            likeText.setClickable(false);
            relatedText.setClickable(true);
        }
    }

    @Override
    public void onConfirm() {
        // Confirming the dialog shown at the end of the first clip reloads the player at the
        // current row.
        resetAndReload();
    }

    /**
     * countString must parse as an int; the count goes to the row at currentPosition. The parse
     * also normalises the text, so "007" is stored as "7".
     */
    @Override
    public void onMessage(String countString) {
        int toInt = Integer.parseInt(countString);
        Home_Get_Set changedItem = videoList.get(currentPosition);
        changedItem.video_comment_count = "" + toInt;
        videoList.set(currentPosition, changedItem);

        // notifyDataSetChanged rebinds every row, so the new count appears whichever row is on
        // screen.
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * The icon's top-left corner sits ten_dp left of and above the centre. For example, a 720x1280
     * thumbnail with ten_dp at 30 px puts it at (330, 610). The watermark bitmap is recycled here;
     * the original belongs to the image loader's cache and is left to it, and the result is
     * recycled in saveThumbnailAndShare.
     */
    public final void applyWatermarkAndSave(Bitmap originalBitmap, Home_Get_Set model) {
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_play_icon);
        // The thumbnail is drawn first so the play icon lands on top of it.
        canvas.drawBitmap(originalBitmap, new Matrix(), null);
        canvas.drawBitmap(watermarkBitmap, (originalBitmap.getWidth() / 2) - getResources().getDimensionPixelSize(R.dimen.ten_dp), (originalBitmap.getHeight() / 2) - getResources().getDimensionPixelSize(R.dimen.ten_dp), null);
        watermarkBitmap.recycle();

        saveThumbnailAndShare(result, model);
    }

    /**
     * Re-encodes the downloaded video with a logo in the top-left corner into downloadDirPath +
     * video_id + ".mp4". The output width is always the screen width, even when metadata was read,
     * and the height is the video's unless that reads 0. For example, a 720x1280 video on a 1080
     * px wide screen is composed at 1080x1280, with PRESERVE_ASPECT_CROP filling that frame.
     */
    public void applyWatermark(Home_Get_Set model, String fileName, boolean shareWhenDone, boolean isDuet) {
        String filePathWithWaterMark = AppPrefs.downloadDirPath + model.video_id + ".mp4";

        Bitmap watermark_bitmap = Functions.getBitmap(getActivity(), R.drawable.watermark_vidloo);
        int width = 0, height = 0;
        try {
            MediaMetadataRetriever METADATA = new MediaMetadataRetriever();
            METADATA.setDataSource(fileName);
            // extractMetadata returns null when the key is missing, and Integer.valueOf(null)
            // throws NumberFormatException, which lands in the catch below.
            width = Integer.valueOf(METADATA.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(METADATA.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (height == 0) {
                height = displayMetrics.heightPixels;
            }
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable metadata falls back to the screen size, as a height of 0 does above.
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        float ratio = (float) watermark_bitmap.getHeight() / (float) watermark_bitmap.getWidth();
        // The logo is a third of the output width, doubled on 1.5-density screens. With width 1080
        // that is 360 px (720 on such a screen); a logo twice as wide as tall gives ratio 0.5 and
        // a height of 180.
        int watermark_width = width / 3;
        if (density == 1.5) {
            watermark_width = watermark_width * 2;
        }

        int watermark_height = (int) (watermark_width * ratio);

        Bitmap bitmap = Bitmap.createScaledBitmap(watermark_bitmap, watermark_width, watermark_height, false);

        GlWatermarkFilter watermarkFilter = new GlWatermarkFilter(bitmap, GlWatermarkFilter.Position.LEFT_TOP);

        // The composer runs asynchronously; WatermarkCallback receives the source and output
        // paths, the share and duet flags and the model to act when encoding finishes.
        new com.daasuu.gpuv.composer.GPUMp4Composer(fileName, filePathWithWaterMark)
                .filter(watermarkFilter)
                .size(width, height)
                .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                .listener(new WatermarkCallback(this, fileName, filePathWithWaterMark, shareWhenDone, isDuet, model))
                .start();
    }

    /**
     * Returns null once the fragment is detached; otherwise it opens "pref_name" lazily, the same
     * file onViewCreated opens. playVideoAt, disableSwipeAnim and onPlayerStateChanged use the
     * result without a null check, so they must run while attached.
     */
    public SharedPreferences getPrefVariables() {
        if (getActivity() == null) {
            return null;
        }
        if (getActivity() != null && AppPrefs.prefs == null) {
            AppPrefs.prefs = getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        }
        return AppPrefs.prefs;
    }

    /**
     * INVISIBLE rather than GONE keeps both icons' space in the layout, so the header does not
     * shift when they swap.
     */
    public final void setLoadingVisible(boolean state) {
        if (state) {
            loadingIcon.setVisibility(View.VISIBLE);
            idleIcon.setVisibility(View.INVISIBLE);
        } else {
            loadingIcon.setVisibility(View.INVISIBLE);
            idleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without storage access on API 23 and up, this only arranges a permission prompt and returns.
     * If the system would show a rationale, the confirm button re-requests the runtime permission;
     * if the permission was asked before, it opens the app settings instead. With access, the
     * video's url, id and username go into TicTic statics, which downloadVideoForShare reads, so
     * this must run before any share that downloads.
     */
    public final void handleDownloadClick(Home_Get_Set model, String viewType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionsGroup(context,
                PermissionUtils.PERMISSION_STORAGE)) {
            pendingAction = permissionRequestCode;
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale = true;
                requestStoragePermission();
            } else {
                if (permissionPrefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                    showPermissionRationale = false;
                    requestStoragePermission();
                } else {
                    requestStoragePermission();
                }
            }
            // Records that storage was asked for once, which the next call reads to pick the
            // settings route.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        } else {
            TicTic.downloadurl = TicTic.shareurl = model.video_url;
            TicTic.videoId = model.video_id;
            TicTic.videoUsername = model.username;
            showShareSheet(model, viewType);
        }
    }

    /**
     * countdown is set to 5 before each watermark run.
     */
    public void watermarkDownloadedVideo(Home_Get_Set model, String fileName, boolean shareWhenDone, boolean isDuet) {
        countdown = 5;
        applyWatermark(model, fileName, shareWhenDone, isDuet);
    }

    /**
     * Unlike handleDownloadClick this checks read and write on every API level and shows the
     * permission sheet itself when either is missing.
     */
    public boolean hasStoragePermission() {
        // get storage permissions
        String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (hasStoragePermissionGroup(context, storagePermissions)) {
            return true;
        } else {
            requestStoragePermission();
            return false;
        }
    }

    /**
     * The request asks for 100 items from the given offset and sends "0" as the offset while
     * videoList is still null. The reply stops the refresh spinner and goes to parseVideoList with
     * the same flags.
     */
    public final void loadVideoList(final boolean showLoading, int offset, boolean refreshList) {
        // A new list or a refresh resets, so that the next scroll callback treats the first visible
        // item as new and starts playback; while a next page loads, the row on screen stays current.
        if (offset == 0) {
            currentPosition = -1;
        }
        int limit = 100;
        JSONObject params = new JSONObject();
        try {
            // A user with no stored "u_id" is sent as "0".
            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("token", MainMenuActivity.token);
            params.put("type", MainMenuActivity.feedType);
            params.put("language", AppPrefs.getLanguage());
            params.put("country", AppPrefs.getCountry(context));
            if (videoList != null) {
                params.put("offset", "" + offset);
            } else {
                params.put("offset", "0");
            }
            params.put("limit", "" + limit);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpClient.post(context, "https://feed.example/API/index.php?p=viewAllVideos", params, new StringCallback() {
            @Override
            public void accept(String s) {
                swipeRefresh.setRefreshing(false);
                parseVideoList(s, showLoading, offset, refreshList);
            }
        });
    }

    /**
     * optString turns a JSON null into the text "null", so that literal is treated like an empty
     * id. The sound data travels to VideoSound_A as the "data" extra, and the host activity must
     * be a BaseActivity for the cast after startActivity.
     */
    public final void openSoundDetails(Home_Get_Set model) {
        if (!TextUtils.isEmpty(model.sound_id) && !model.sound_id.equals("null")) {
            Sounds_GetSet pojo = new Sounds_GetSet();
            pojo.id = model.sound_id;
            pojo.acc_path = model.sound_url_acc;
            pojo.sound_name = model.sound_name;
            pojo.description = model.sound_desc;
            pojo.section = model.sound_section;
            pojo.thum = model.sound_pic;

            Intent intent = new Intent(getActivity(), VideoSound_A.class);
            intent.putExtra("data", pojo);
            startActivity(intent);
            ((BaseActivity) getActivity()).showFullAds(false);

        } else {
            AppPrefs.showToast(getActivity(), getString(R.string.song_not_exist_in_video));
        }
    }

    /**
     * Picks the item after currentPosition. When ads are on and the next slot is an interstitial,
     * it takes the one after that, but only if it exists: currentPosition 3 with an ad at 4 uses
     * index 5 when the list has at least 6 items. With currentPosition -1 it looks at index 0 or
     * 1.
     */
    public void preloadNextVideo() {

        if (currentPosition < videoList.size() - 1) {
            HttpProxyCacheServer proxy = TicTic.getProxy(context);
            // skip the interstitial slot when an ad comes next
            if (DateUtils.shouldShowBanner(context) && DateUtils.isInterstitialPosition(currentPosition + 1)
                    && currentPosition < videoList.size() - 2) {
                proxy.getProxyUrl(videoList.get(currentPosition + 2).video_url);
            } else {
                proxy.getProxyUrl(videoList.get(currentPosition + 1).video_url);
            }
        }

    }

    /**
     * The file is exposed through the app's FileProvider with a read grant, and the text invites
     * the recipient to install the app from its store listing built from the package name.
     */
    public final Intent buildShareIntent(String action, String path) {
        File file = new File(path);

        Intent shareIntent = new Intent(action);
        shareIntent.setType("image/*|video/*");

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                context, context.getPackageName() + ".fileprovider", file));

        String textToShare = "I would like you to watch this cool video only on the " +
                getString(R.string.app_name) + "\n" +
                "Click here to install & watch \uD83D\uDC49 \n" +
                " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        return shareIntent;
    }

    /**
     * Offline, the dialog's retry button runs this method again; online, nothing happens unless
     * currentPosition is a valid index.
     */
    public void resetIfNetworkAvailable() {
        if (BaseUtils.isNetworkConnected(getActivity())) {
            if (currentPosition > -1 && currentPosition < videoList.size()) {
                playVideoAt(currentPosition);
                fetchVideoDetails(currentPosition);
            }
        } else {
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.setRetryClickListener(this::resetIfNetworkAvailable);
            dialog.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Downloads TicTic.downloadurl into the external "Musical" folder as videoId +
     * "no_watermark.mp4", so id 42 becomes "42no_watermark.mp4", and passes the finished file to
     * the watermark step with sharing on. downloadManager is created in onViewCreated, so this
     * needs the view to exist. A failure shows a toast and closes the loading dialog opened here.
     */
    public final void downloadVideoForShare(Home_Get_Set model) {
        downloadedPath = null;
        if (!TextUtils.isEmpty(downloadedPath) && new File(downloadedPath).exists()) {
            shareVideoFile(downloadedPath);
        } else {
            VideoApiHelper.showLoadingDialog(context, false, false);
            Uri downloadUri = Uri.parse(TicTic.downloadurl);
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + "Musical");
            if (!direct.exists()) {
                direct.mkdirs();
            }

            Uri destinationUri = Uri.parse(direct + File.separator + TicTic.videoId + "no_watermark.mp4");

            com.thin.downloadmanager.DownloadRequest request = new com.thin.downloadmanager.DownloadRequest(downloadUri)
                    .addCustomHeader("Auth-Token", "YourTokenApiKey")
                    .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                    .setDownloadContext("downloader")
                    .setStatusListener(new com.thin.downloadmanager.DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            Toast.makeText(context, "Download Failed", Toast.LENGTH_LONG).show();
                            VideoApiHelper.dismissLoadingDialog();
                        }

                        @Override
                        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
                            downloadedPath = destinationUri.toString();
                            // The finished file goes to the watermark step with sharing on and duet
                            // off.
                            watermarkDownloadedVideo(model, String.valueOf(destinationUri), true, false);
                        }

                        @Override
                        public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        }
                    });

            downloadManager.add(request);
        }
    }

    /**
     * A missing file is skipped, and the result of delete is not checked.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs from onCreate, before the view exists; the reply uses swipeRefresh and recyclerView,
     * which are assigned in onViewCreated, so the request must complete after the view is created.
     */
    public final void loadInitialVideos() {
        if (BaseUtils.isNetworkConnected(getActivity())) {
            loadVideoList(true, 0, false);
        } else {
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.setRetryClickListener(this::loadInitialVideos);
            dialog.showNoInternetDialog(getActivity());
        }
    }

    /**
     * The direction comes from model.follow: "0" sends "1", anything else sends "0". The item
     * changes only in onSuccess; onFailure leaves it untouched.
     */
    public void followUser(int posi, Home_Get_Set model, String userId) {
        String action;
        // Any value other than "0", including an empty one, counts as already following and sends
        // an unfollow.
        if (model.follow.equals("0")) {
            action = "1";
        } else {
            action = "0";
        }
        VideoApiHelper.followUser(getActivity(), AppPrefs.prefs.getString("u_id", ""),
                userId, action, new ResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {
                    }

                    @Override
                    public void onSuccess(String status) {
                        if (action.equals("1")) {
                            // Removing and re-adding at posi keeps the same object in the same
                            // slot; the follow value changes only after the server reports
                            // success.
                            videoList.remove(posi);
                            model.follow = action;
                            videoList.add(posi, model);
                            feedAdapter.notifyDataSetChanged();
                        } else if (action.equals("0")) {
                            videoList.remove(posi);
                            model.follow = action;
                            videoList.add(posi, model);
                            feedAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
    }

    /**
     * Loads model.thum as a bitmap. A null bitmap or a cleared load ends with a toast and a closed
     * loading dialog; a loaded bitmap is handed on and stays the image loader's to recycle.
     */
    public final void downloadThumbnailForShare(final Home_Get_Set model) {
        VideoApiHelper.showLoadingDialog(context, false, false);
        com.bumptech.glide.request.target.CustomTarget<Bitmap> target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (bitmap != null) {
                    applyWatermarkAndSave(bitmap, model);
                } else {
                    VideoApiHelper.dismissLoadingDialog();
                    AppPrefs.showToast(getActivity(), getString(R.string.failed_to_share_video));
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                VideoApiHelper.dismissLoadingDialog();
                AppPrefs.showToast(getActivity(), getString(R.string.failed_to_share_video));
            }
        };

        // Glide.with(this) ties the load to this fragment's lifecycle, so a load cleared when the
        // fragment stops ends in onLoadCleared with the failure toast.
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(model.thum)
                .into(target);
    }

    @Override
    public void onBannerCloseCreate() {
        Functions.make_directry(AppPrefs.storageDir);

        Functions.make_directry(Constants.SDCardConstants.getCacheDir(getActivity()) + "/Drafts/");


        startRecord();
    }

    @Override
    public void onBottomSheetItemSelected(int bottomSheetType, int itemId) {
        if (bottomSheetType == 6 && itemId == 100) {

            if (AppPrefs.prefs.getBoolean("is_login", false)) {
                showReportDialog(selectedVideo);
            } else {
                openLogin();
            }

        } else if (bottomSheetType == 6 && itemId == 110) {
            handleDownloadClick(selectedVideo, "share");
        } else if (bottomSheetType == 71 && itemId == 171) {

            if (AppPrefs.prefs.getBoolean("is_login", false)) {
                notInterested(selectedVideo);
            } else {
                openLogin();
            }

        } else if (bottomSheetType == 5 && itemId == 10) {

            if (pendingAction == permissionRequestCode) {
                if (showPermissionRationale) {
                    // Request code 100 is used for both runtime permission requests in this class.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    // When no rationale applies, the user is sent to this app's system settings
                    // page (result code 101) with a toast explaining where to grant access.
                    settingsOpened = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 101);
                    AppPrefs.showToast((Activity) context, getString(R.string.go_to_permissions));
                }
            } else if (pendingAction == saveRequestCode) {
                if (VideoApiHelper.checkStoragePermission(getActivity())) {
                    saveVideo(selectedVideo, false);
                }
            }
        }

        if (bottomSheetType == 7 && itemId == 14) {
            storagePermissionRequested = false;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }

        if (bottomSheetType == 7 && itemId == 14) {
            storagePermissionRequested = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.likeText:

                if (AppPrefs.prefs.getBoolean("is_login", false)) {
                    if (TextUtils.isEmpty(MainMenuActivity.followingCount) || Integer.parseInt(MainMenuActivity.followingCount) <= 0) {
                        findFriendsShown = true;
                        setLoadingVisible(true);
                        relatedText.setTextColor(context.getResources().getColor(R.color.black5));
                        likeText.setTextColor(context.getResources().getColor(R.color.white));
                        likeText.setClickable(false);
                        relatedText.setClickable(true);
                        showFindFriendsSheet();
                    } else {
                        setLoadingVisible(true);
                        if (AppPrefs.prefs.getBoolean("is_login", false)) {
                            setTabState(true, "following");
                            loadVideoList(true, 0, true);
                        } else {
                            openLogin();
                        }
                    }

                } else {
                    Intent goto_login = new Intent(getActivity(), Login_A.class);
                    startActivity(goto_login);
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                }
                return;

            case R.id.backIcon:
                openFindFriends(v.getContext());
                return;

            case R.id.settingsIcon:
                hideFindFriendsSheet();
                ((BaseActivity) getActivity()).showFullAds(false);
                DateUtils.logAnalyticsEvent(getActivity(), "Settings", R.id.settingsIcon, "Settings");
                SettingsFragment newFragment = new SettingsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.container, newFragment).commit();
                return;

            case R.id.relatedText:
                // Switching to related closes the find-friends sheet first, so findFriendsShown no
                // longer blocks playback.
                if (findFriendsShown) {
                    hideFindFriendsSheet();
                }
                setTabState(false, "related");
                loadVideoList(true, 0, true);
                return;

            default:

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and used throughout, including the HTTP and player calls.
        context = getContext();
        loadInitialVideos();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();

        }
        videoList = null;
        if (uploadReceiver != null) {
            getActivity().unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }
    }

    @Override
    public void onDuetClicked() {
        if (AppPrefs.prefs.getBoolean("is_login", false)) {
            saveVideo(selectedVideo, true);
        } else {
            AppPrefs.showToast((Activity) context, getString(R.string.please_login));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


        if (playbackState == Player.STATE_BUFFERING) {
            //BUFFERING
            playerProgress.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            // PLAYING
            playerProgress.setVisibility(View.GONE);

        } else if (playbackState == Player.STATE_ENDED) {
            // ENDED
            if (currentPosition == 0 && getPrefVariables().getBoolean("PREF_SWIPE_ANIM", true)) {
                if (storagePermissionRequested) {
                    resetAndReload();
                } else {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(this);
                    newFragment.show(ft, "dialog");
                    getPrefVariables().edit().putBoolean("PREF_SWIPE_ANIM", false).commit();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.lastViewedUrl = "";
        if (player != null && userVisible && !hasBackStack() && !findFriendsShown) {
            player.setPlayWhenReady(true);
        }
        // reloadNeeded is consumed here: the find-friends sheet is closed and the tabs switch to
        // related.
        if (MainMenuActivity.reloadNeeded) {
            MainMenuActivity.reloadNeeded = false;
            if (findFriendsShown) {
                hideFindFriendsSheet();
            }
            setTabState(false, "related");
        }
        Upload_Service service = new Upload_Service();

        if (VideoApiHelper.isServiceRunning(context, service.getClass())) {
            uploadCard.setVisibility(View.VISIBLE);
            Bitmap b = VideoApiHelper.decodeBase64Image(AppPrefs.prefs.getString("uploading_video_thumb", ""));
            if (b != null) {
                uploadThumb.setImageBitmap(b);
            }
        }
    }

    @Override
    public void onSaveVideoClicked() {
        if (VideoApiHelper.checkStoragePermission(getActivity())) {
            saveVideo(selectedVideo, false);
        }
    }

    @Override
    public void onShareIconClicked(String appName) {
        if (appName.equalsIgnoreCase(getString(R.string.Whatsapp)) || appName.equalsIgnoreCase(getString(R.string.wa_status))) {
            shareWhatsapp(selectedVideo);
        } else if (appName.equalsIgnoreCase(getString(R.string.Facebook))) {
            shareFacebookAction(selectedVideo);
        } else if (appName.equalsIgnoreCase(getString(R.string.instagram_logo))) {
            shareInstagram(selectedVideo);
        } else {
            shareOther(selectedVideo);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        downloadManager = new ThinDownloadManager(4);
        permissionPrefs = context.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        if (AppPrefs.prefs == null) {
            AppPrefs.prefs = getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        }
        initialPosition = getPromoBannerPosition();
        playerProgress = view.findViewById(R.id.playerProgress);
        donutProgress = view.findViewById(R.id.donut_progress);
        titleText = view.findViewById(R.id.songNm);
        downloadProgress = view.findViewById(R.id.progressBar);
        uploadPercentText = view.findViewById(R.id.txt_perc);
        likeText = view.findViewById(R.id.likeText);
        relatedText = view.findViewById(R.id.relatedText);
        loadingIcon = view.findViewById(R.id.loadingIcon);
        idleIcon = view.findViewById(R.id.idlingIcon);
        settingsIcon = view.findViewById(R.id.settingsIcon);
        backIcon = view.findViewById(R.id.backIcon);
        likeText.setOnClickListener(this);
        relatedText.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(false);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the first completely visible row counts, so a partly scrolled page does not
                // switch players until it settles fully into view.
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisibleItemPosition > -1 && firstCompletelyVisibleItemPosition != currentPosition) {
                    // Moving away from an existing row, not the first appearance of row 0, turns
                    // off the first-run prompt.
                    if (currentPosition > -1) {
                        disableSwipeAnim();
                    }
                    currentPosition = firstCompletelyVisibleItemPosition;

                    // An interstitial slot gets no player; the current one is paused instead.
                    if (DateUtils.shouldShowBanner(getActivity()) && DateUtils.isInterstitialPosition(currentPosition)) {
                        pausePlayer();
                    } else {
                        if (videoList.size() > 0) {
                            int currentPage = currentPosition;
                            String scrollMessage = "onScrolled - currentPage - " + currentPage + " home model - " +
                                    videoList.get(currentPosition).video_url;

                            resetAndReload();
                        }
                    }
                    // Reaching the last item asks for the next page, using the number of server
                    // videos loaded as the offset (ad placeholder rows carry no video_id). Index 0
                    // is excluded, so a one-item list does not page on first display.
                    if (currentPosition > 0 && currentPosition >= videoList.size() - 1) {
                        int loadedVideos = 0;
                        for (Home_Get_Set item : videoList) {
                            if (item.video_id != null) {
                                loadedVideos++;
                            }
                        }
                        loadVideoList(false, loadedVideos, false);
                    }
                }
            }
        });

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The pull-to-refresh spinner travels from 0 to 200 px from the top.
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        swipeRefresh.setColorSchemeResources(R.color.black);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the list (showLoading true) and rebuilds the adapter
                // (reLoad true).
                loadVideoList(true, 0, true);
            }
        });
        uploadCard = view.findViewById(R.id.uploadCard);
        commentCountText = view.findViewById(R.id.comment_count);
        uploadThumb = view.findViewById(R.id.thumbnail);

        uploadReceiver = new UploadReceiver();
        // One receiver instance handles all three upload actions.
        getActivity().registerReceiver(uploadReceiver, new IntentFilter("uploadVideo"));
        getActivity().registerReceiver(uploadReceiver, new IntentFilter("progressValue"));
        getActivity().registerReceiver(uploadReceiver, new IntentFilter("uploadVideoError"));

        // When the fragment outlives its view, the list is kept: the adapter is rebuilt and
        // currentPosition is set to -1 so the scroll callback treats the restored row as new and
        // starts playback there.
        if (videoList != null && !videoList.isEmpty()) {
            setupAdapter();
            int position = currentPosition;
            currentPosition = -1;

            recyclerView.scrollToPosition(position);
        }
        bottomView = view.findViewById(R.id.bottomView);
    }

    /**
     * Updates the row before calling the server, and a failure does not roll it back. For example,
     * liked "0" with like_count "12" becomes liked "1" with "13" and sends action "1". parseInt
     * throws on a non-numeric count.
     */
    public void toggleLike(int posi, Home_Get_Set model) {
        String liked_ = model.liked;
        String action = "1";
        if (liked_.equals("1")) {
            model.like_count = "" + (Integer.parseInt(model.like_count) - 1);
            action = "0";
        } else {
            model.like_count = "" + (Integer.parseInt(model.like_count) + 1);
        }
        videoList.remove(posi);
        model.liked = action;
        videoList.add(posi, model);

        feedAdapter.notifyDataSetChanged();

        String finalAction = action;
        VideoApiHelper.likeOrDislikeVideo(getActivity(), model.video_id, finalAction, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList result) {

            }

            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onSuccess(String status) {
            }
        });
    }

    /**
     * Bottom edge in pixels of bottomView within its parent, or 0 before onViewCreated finds it;
     * it is passed to FindFriendsFragment.newInstance.
     */
    public final int getHeaderBottom() {
        return bottomView == null ? 0 : bottomView.getBottom();
    }

    /**
     * The comment count must parse as an int. CommentFragment receives this fragment, whose
     * onMessage writes a new count to the row at currentPosition. Its profile callback builds a
     * model holding only fb_id. The fragment goes into R.id.MainMenuComment on the activity's back
     * stack, which keeps onResume from restarting playback while it is open.
     */
    public final void openComments(Home_Get_Set item) {
        int count = Integer.parseInt(item.video_comment_count);

        Fragment newFragment = new CommentFragment(count, this, (Bundle bundle) -> {
            Home_Get_Set model = new Home_Get_Set();
            model.fb_id = bundle.getString("fb_id");
            pausePlayer();
            openUserProfile(model, false);
        });
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top, R.anim.out_to_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("video_id", item.video_id);
        bundle.putString("user_id", item.fb_id);
        newFragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(R.id.MainMenuComment, newFragment).commit();
    }

    /**
     * With an invalid position the parameters stay empty but the request is still sent; the reply
     * stops the refresh spinner and goes to parseSoundDetails with the same position.
     */
    public final void fetchSoundDetails(final int position) {
        JSONObject params = new JSONObject();
        if (position != -1 && videoList.size() > position) {
            try {
                params.put("fb_id", videoList.get(position).fb_id);
                params.put("sound_id", videoList.get(position).sound_id);
                params.put("id", videoList.get(position).video_id);
                params.put("type", MainMenuActivity.feedType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpClient.post(context, "https://feed.example/API/index.php?p=soundsDetails", params, new StringCallback() {
            @Override
            public void accept(String s) {
                swipeRefresh.setRefreshing(false);
                parseSoundDetails(s, position);
            }
        });

    }

    /**
     * The hashtag page replaces the container on the activity's back stack, sliding up from the
     * bottom.
     */
    public final void openHashtagPage(String tag) {
        Fragment newFragment = new HashTagFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_to_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        newFragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(R.id.container, newFragment).commit();
    }

    /**
     * Sends the current user as followed_fb_id together with the row's ids and feedType;
     * parseVideoDetails then fills the row and requests its sound details.
     */
    public final void fetchVideoDetails(final int position) {

        JSONObject params = new JSONObject();
        if (position != -1 && videoList.size() > position) {
            try {
                params.put("fb_id", videoList.get(position).fb_id);
                params.put("followed_fb_id", AppPrefs.prefs.getString("u_id", "0"));
                params.put("sound_id", videoList.get(position).sound_id);
                params.put("id", videoList.get(position).video_id);
                params.put("type", MainMenuActivity.feedType);
                params.put("duet_id", videoList.get(position).duet_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpClient.post(context, "https://feed.example/API/index.php?p=videosDetails", params, new StringCallback() {
            @Override
            public void accept(String s) {
                swipeRefresh.setRefreshing(false);
                parseVideoDetails(s, position);
            }
        });
    }

    public final void openUserProfile(Home_Get_Set model, boolean isReverse) {

        // The user's own profile is tab 4 of MainTabsFragment; any other profile needs a network
        // connection, and offline the dialog has no retry.
        if (AppPrefs.prefs.getString("u_id", "0").equals(model.fb_id)) {
            MainTabsFragment.tabLayout.getTabAt(4).select();
        } else {
            if (!BaseUtils.isNetworkConnected(getActivity())) {
                NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
                dialog.showNoInternetDialog(getActivity());
            } else {
                Fragment newFragment = new ProfileFragment(bundle -> {
                });

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                if (isReverse) {
                    transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left,
                            R.anim.out_to_right);
                } else {
                    transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top,
                            R.anim.out_to_bottom);
                }

                Bundle bundle = new Bundle();
                bundle.putString("user_id", model.fb_id);
                bundle.putString("user_name", model.first_name + " " + model.last_name);
                bundle.putString("user_pic", model.profile_pic);
                newFragment.setArguments(bundle);
                transaction.addToBackStack(null);
                // add rather than replace keeps this fragment and its view underneath; isReverse
                // picks the horizontal animation instead of the vertical one.
                transaction.add(R.id.container, newFragment).commit();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (player != null && isVisibleToUser && !playerPaused) {
            player.setPlayWhenReady(true);
        } else if (player != null && !isVisibleToUser) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Only a "200" code changes anything. Each element of msg overwrites the same row, so with
     * several elements the last one wins.
     */
    public final void parseSoundDetails(String response, int position) {
        Home_Get_Set model = videoList.get(position);
        try {
            JSONObject mainJson = new JSONObject(response);
            String code = mainJson.optString("code");
            if (code.equals("200")) {
                JSONArray msgArray = mainJson.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject data = msgArray.optJSONObject(i);
                    model.fb_id = data.optString("fb_id");
                    model.video_id = data.optString("id");
                    JSONObject sound = data.optJSONObject("sound");
                    model.sound_id = sound.optString("id");
                    model.sound_name = sound.optString("sound_name");
                    model.sound_desc = sound.optString("description");
                    model.sound_pic = sound.optString("thum");
                    model.sound_section = sound.optString("section");
                    JSONObject audioPath = sound.optJSONObject("audio_path");
                    model.sound_url_mp3 = audioPath.optString("mp3");
                    model.sound_url_acc = audioPath.optString("acc");
                }
                videoList.set(position, model);
                feedAdapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts only the activity's back stack; the find-friends sheet lives in the child manager and
     * is tracked by findFriendsShown instead.
     */
    public boolean hasBackStack() {
        return getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0;

    }

    /**
     * Ids and liked are always copied; user, follow, sound and count fields only when user_info is
     * present. Missing names default to the app name and "User", and a missing picture to the text
     * "null". A successful parse triggers fetchSoundDetails for the same row.
     */
    public final void parseVideoDetails(String response, int posi) {
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        Home_Get_Set item = videoList.get(posi);
        try {
            JSONObject mainJson = new JSONObject(response);
            String code = mainJson.optString("code");
            if (code.equals("200")) {
                JSONArray msgArray = mainJson.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject data = msgArray.optJSONObject(i);
                    item.fb_id = data.optString("fb_id");
                    item.video_id = data.optString("id");
                    item.liked = data.optString("liked");
                    JSONObject user_info = data.optJSONObject("user_info");
                    if (user_info != null) {
                        item.username = user_info.optString("username");
                        item.first_name = user_info.optString("first_name", context.getResources().
                                getString(R.string.app_name));
                        item.last_name = user_info.optString("last_name", "User");
                        item.profile_pic = user_info.optString("profile_pic", "null");
                        item.verified = user_info.optString("verified");
                        JSONObject followStatus = data.optJSONObject("follow_Status");
                        item.follow = followStatus.optString("follow");

                        JSONObject sound = data.optJSONObject("sound");
                        if (sound != null) {
                            item.sound_id = sound.optString("id");
                            item.sound_name = sound.optString("sound_name");
                            item.sound_pic = sound.optString("thum");
                            JSONObject audioPath = sound.optJSONObject("audio_path");
                            item.sound_url_mp3 = audioPath.optString("mp3");
                            item.sound_url_acc = audioPath.optString("acc");
                        }
                        JSONObject count = data.optJSONObject("count");
                        item.like_count = count.optString("like_count");
                        item.video_comment_count = count.optString("video_comment_count");
                    }
                }
                videoList.set(posi, item);
                feedAdapter.notifyDataSetChanged();
                fetchSoundDetails(posi);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * showLoading clears the list before the reply is checked, so a first-page load empties the
     * feed even if the reply fails. When ads are on, each server item may be preceded by an ad row
     * from DateUtils.getHomeItemForPosition(i). Afterwards reLoad rebuilds the adapter, offset > 0
     * appends, and otherwise the adapter is refreshed; an empty msg releases the player.
     */
    public void parseVideoList(String response, boolean showLoading, int offset, boolean reLoad) {
        if (showLoading) {
            if (videoList != null) {
                videoList.clear();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("code").equals("200")) {
                JSONArray msgArray = jsonObject.getJSONArray("msg");
                if (msgArray.length() > 0) {
                    // check if local ads is avaliable
                    boolean showInterstitial = DateUtils.shouldShowBanner(context);
                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject dataArray = msgArray.optJSONObject(i);
                        Home_Get_Set pojo = new Home_Get_Set();
                        pojo.isSelect = false;
                        pojo.fb_id = dataArray.optString("fb_id");
                        pojo.video_id = dataArray.optString("id");
                        pojo.video_url = dataArray.optString("video");
                        pojo.thum = dataArray.optString("thum");
                        pojo.gif = dataArray.optString("gif");
                        pojo.video_description = dataArray.optString("description");
                        pojo.sound_id = dataArray.optString("sound_id");
                        pojo.created_date = dataArray.optString("created");
                        pojo.allow_download = dataArray.optString("allow_download");
                        pojo.allow_duet = dataArray.optString("allow_duet");
                        pojo.allow_comments = dataArray.optString("allow_comments");
                        pojo.duet_id = dataArray.optString("duet_id");
                        pojo.view_count = dataArray.optString("view");

                        if (videoList == null) {
                            videoList = new ArrayList<>();
                        }
                        if (showInterstitial) {
                            Home_Get_Set adItem = DateUtils.getHomeItemForPosition(i);
                            if (adItem != null) {
                                videoList.add(adItem);
                            }
                        }
                        videoList.add(pojo);
                    }
                    if (videoList != null && videoList.size() > 0) {
                        if (reLoad) {
                            setupAdapter();
                        } else {
                            if (offset > 0) {
                                appendFeedItems();
                            } else {
                                refreshFeedItems();
                            }
                        }
                    }
                } else {
                    releasePlayer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void notInterested(Home_Get_Set video) {
        VideoApiHelper.likeVideo(getActivity(), video, AppPrefs.prefs.getString("u_id", ""),
                new ResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {

                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }

                    @Override
                    public void onSuccess(String status) {
                        // The row at adapterPosition is removed, then all rows are rebound and the
                        // list scrolls to adapterPosition + 1.
                        videoList.remove(adapterPosition);
                        feedAdapter.notifyItemRemoved(adapterPosition);
                        feedAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(adapterPosition + 1);

                        AppPrefs.showToast(getActivity(), getResources().getString(R.string.not_interested_toast));
                    }
                });
    }

    /**
     * The listener is removed first so that release events do not reach onPlayerStateChanged; the
     * field keeps the released instance until playVideoAt replaces it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();

        }
    }

    /**
     * Uses the child manager with commitAllowingStateLoss, so it can run after state is saved
     * without throwing; the back-stack name lets the sheet be popped by that name.
     */
    public final void showFindFriendsSheet() {
        FindFriendsFragment f = FindFriendsFragment.newInstance(getHeaderBottom());
        f.setSourceTag(FindFriendsFragment.sourceHome);

        f.setListener(bundle -> {

        });

        FragmentManager supportFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.addToBackStack(FindFriendsFragment.class.getName());
        ft.replace(R.id.relatedContainer, f).commitAllowingStateLoss();
        pausePlayer();
    }

    /**
     * The dialog is kept in the dialog field, and the submit handler reaches it through that
     * field. A checked id of -1 means no reason was chosen; otherwise the dialog closes and the
     * chosen button's text is sent as the reason. On success the reply is only parsed for validity
     * before the toast.
     */
    public final void showReportDialog(Home_Get_Set item) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_report);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RadioGroup radioGroup = dialog.findViewById(R.id.rdgp);
        TextView submit = dialog.findViewById(R.id.report);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = dialog.findViewById(selectedId);

                if (selectedId == -1) {
                    AppPrefs.showToast(getActivity(), getString(R.string.nothing_selected));
                } else {
                    dialog.dismiss();
                    VideoApiHelper.reportVideo(getActivity(), item, String.valueOf(radioButton.getText()),
                            AppPrefs.prefs.getString("u_id", ""), new ResultListener() {
                                @Override
                                public void onListLoaded(ArrayList result) {
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSuccess(String status) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(status);
                                        AppPrefs.showToast((Activity) context, getString(R.string.report_added));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }
        });

        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only "share" skips the sheet and goes straight to shareOther; "more" and any other value
     * open the sheet with the video's allow_duet and allow_download flags.
     */
    public final void showShareSheet(Home_Get_Set model, String screenType) {

        if (screenType != null && !screenType.equalsIgnoreCase("") && screenType.equalsIgnoreCase("share")) {
            shareOther(model);
        } else {
            BottomSheetFragment.showShareBottomSheet(getChildFragmentManager(), screenType,
                    model.allow_duet, model.allow_download, this);
        }
    }

    /**
     * Shows the loading dialog and posts only video_id; DownloadResponseHandler receives this
     * fragment, the item and the duet flag to continue once the reply arrives.
     */
    public void saveVideo(Home_Get_Set item, boolean isForDuet) {
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", item.video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VideoApiHelper.showLoadingDialog(context, false, false);
        HttpClient.post(context, "https://feed.example/API/index.php?p=downloadFile", params, new DownloadResponseHandler(this, item, isForDuet));
    }

    public final void shareVideoFile(String path) {
        shareGeneric(path);
    }

    /**
     * Registers the file with the media scanner so gallery apps can list it; the completion
     * callback posts an empty task to the UI thread.
     */
    public void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    public final void shareFacebookAction(Home_Get_Set item) {
        pendingShareAction = BottomSheetFragment.ACTION_FACEBOOK;
        downloadThumbnailForShare(item);
    }

    @Override
    public void onBannerClose() {
    }

    @Override
    public void onFilterClicked(String filterName) {

    }

    /**
     * The remaining Player.EventListener methods have empty bodies; onPlayerStateChanged is the
     * only playback event this class reacts to.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Inner, not static, so it updates this fragment's views directly. Whenever Upload_Service is
     * not running the card is hidden, whatever the action.
     */
    public class UploadReceiver extends BroadcastReceiver {

        public UploadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Upload_Service service = new Upload_Service();
            if (VideoApiHelper.isServiceRunning(context, service.getClass())) {
                if (intent != null && intent.getAction().equalsIgnoreCase("progressValue")) {
                    uploadCard.setVisibility(View.VISIBLE);
                    Bitmap b = VideoApiHelper.decodeBase64Image(AppPrefs.prefs.getString("uploading_video_thumb", ""));
                    if (b != null) {
                        uploadThumb.setImageBitmap(b);
                    }
                    // A progress of 100 shows 99 on the bar while the text reads "100%"; 42.7
                    // shows 42 on the bar and "42%". The "video_count" extra goes into the comment
                    // count view when it is non-empty.
                    float progress = intent.getFloatExtra("progressValue", 0);
                    String comment_count = intent.getStringExtra("video_count");
                    if (!TextUtils.isEmpty(comment_count)) {
                        commentCountText.setText(comment_count);
                    }
                    if (downloadProgress != null) {
                        if (progress == 100.0f) {
                            downloadProgress.setProgress(99);
                        } else {
                            downloadProgress.setProgress((int) progress);
                        }
                    }
                    if (uploadPercentText != null) {
                        uploadPercentText.setText((int) progress + "%");
                    }
                } else if (intent != null && (intent.getAction().equalsIgnoreCase("uploadVideoError") ||
                        intent.getAction().equalsIgnoreCase("uploadVideo"))) {
                    // An error or finished upload hides the card.
                    uploadCard.setVisibility(View.GONE);
                }
            } else {
                uploadCard.setVisibility(View.GONE);
            }
        }
    }
}
