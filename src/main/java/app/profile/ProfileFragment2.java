/*
 * Shows the signed-in user's profile screen. The header is filled first from stored preferences
 * and then from a server response. Below it, a four-page tab pager holds the user's video lists,
 * and each page reports its count back into its tab label. Clicks on header views, stat rows and
 * the overflow menu open other screens by replacing the activity's container with a back-stack
 * entry, usually after an analytics event and a full-screen ad call. Logout and account deletion
 * clear the stored session, sign out of Google and Firebase, and restart the main menu activity.
 */
package app.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.DeleteAccountDialog;
import com.aliyun.svideo.base.prefrence.MediaPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.Video_Recording.DraftVideos.DraftVideos_A;
import com.galrifen.mastivideo.findFriends.FindFriendsActivity;
import com.squareup.picasso.Picasso;

import app.core.session.AppPrefs;
import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.follow.SearchFragment;
import app.inbox.InboxFragment;
import app.settings.ui.SettingsFragment;
import app.util.DateUtils;
import app.util.ImagePreviewFragment;
import app.likedvideos.ui.UserLikedVideosFragment;
import app.userprofile.videos.UserVideosFragment;
import app.core.feature.profile.posts.VideosFragment;
import draft.video.list.DraftVideosFragment;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;

import engine.app.adshandler.AHandler;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every header view, as the bottom-sheet listener for the logout
 * prompt and the share icons, and as a BundleListener whose onBundle reloads the profile videos.
 */
public class ProfileFragment2 extends BaseFragment implements View.OnClickListener, BottomSheetFragment.BottomSheetOptionsListener, BundleListener
        {

    public TextView userVideoCountTv, fullNameTv, usernameTv, statsTv, editProfileTv;
    public ImageView mProfileImage, mProfileOverflowImg, mInboxImage;

    public Button mEditProfile;
    public ViewPager viewPager;
    /**
     * URL last loaded from preferences or from the server; a click on the profile image previews
     * whatever this holds at that moment.
     */
    public String profilePicUrl;

    public View root;
    public RelativeLayout mPostedLayout;
    public LinearLayout mHeader, tipLayout;

    /**
     * Captured in onCreateView and null before then; onShareIconClicked checks it, and setupTabs,
     * loadUserVideos and the response handlers rely on it being set.
     */
    public Context context;
    public DeleteAccountDialog deleteAccountDialog;
    public TabLayout tabLayout;
    public LinearLayout posts_no;
    /**
     * Count of the user's own videos from the latest profile response; while it is 0, including
     * before any response arrives, openLikedVideos shows a toast instead of opening the list.
     */
    public int userVideoCount = 0;
    public boolean dataLoaded = false;
    /**
     * Count labels inside the custom tab views, bound by setupTabs and written by the pager
     * adapter's callbacks; they stay null until setupTabs runs.
     */
    public TextView fourthTabCount;
    public TextView thirdTabCount;
    public TextView secondTabCount;
    public DatabaseReference databaseReference;
    /**
     * Holds the first-login flag that setUserVisibleHint checks before showing the tooltip and
     * that logoutUser sets back to true.
     */
    public MediaPreferences mediaPreferences;
    public ProfilePagerAdapter mPagerAdapter;
    public TextView likedCount;
    public TextView followingCount, fansCounts, likesCount;
    public MultipartBuilder apiSettings;
    public OkHttpClient timeoutClient;
    public TextView bio, userInstaId, userYoutubeId;
    public LinearLayout instaLayout;
    public LinearLayout youtubeLayout;
    public SharedPreferences prefs;


    public void onLayoutReady() {

    }

    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        root = inflater.inflate(R.layout.profile_fragment, container, false);

        // The context and preference objects are filled before initViews runs, because setupTabs
        // inflates the tab views with this context.
        context = getContext();
        mediaPreferences = new MediaPreferences(context);
        prefs = context.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        apiSettings = new MultipartBuilder();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        apiSettings.type(MultipartBuilder.FORM);


        // The client gets a 20 second connect timeout and 5 minute write and read timeouts.
        timeoutClient = new OkHttpClient();
        timeoutClient.setConnectTimeout(20L, TimeUnit.SECONDS);
        timeoutClient.setWriteTimeout(5L, TimeUnit.MINUTES);
        timeoutClient.setReadTimeout(5L, TimeUnit.MINUTES);

        // All view lookups, listeners, the pager and the tabs are set up in initViews, which
        // returns the inflated root.
        return initViews();
    }

    public View initViews() {

        fullNameTv = root.findViewById(R.id.user_full_name);
        usernameTv = root.findViewById(R.id.user_name);
        mProfileImage = root.findViewById(R.id.profile_img);
        mProfileImage.setOnClickListener(this);
        userVideoCountTv = root.findViewById(R.id.user_video_count_tv);
        mEditProfile = root.findViewById(R.id.edit_profile_btn);
        mEditProfile.setOnClickListener(this);
        bio = root.findViewById(R.id.bio_text);
        userInstaId = root.findViewById(R.id.insta_id);
        instaLayout = root.findViewById(R.id.header_insta);
        youtubeLayout = root.findViewById(R.id.header_youtube);
        userYoutubeId = root.findViewById(R.id.user_youtube_id);

        bio.setOnClickListener(this);
        userInstaId.setOnClickListener(this);
        userYoutubeId.setOnClickListener(this);


        followingCount = root.findViewById(R.id.user_following_count_tv);
        fansCounts = root.findViewById(R.id.user_fans_count_tv);
        likesCount = root.findViewById(R.id.user_likes_count_tv);
        statsTv = root.findViewById(R.id.stats_tv);
        editProfileTv = root.findViewById(R.id.edit_text_tv);
        editProfileTv.setOnClickListener(this);
        onLayoutReady();

        mProfileOverflowImg = root.findViewById(R.id.profile_overflow_options);
        mProfileOverflowImg.setOnClickListener(this);

        mInboxImage = root.findViewById(R.id.profile_inbox);
        mInboxImage.setOnClickListener(this);

        tabLayout = root.findViewById(com.aliyun.svideo.editor.R.id.tabs);
        viewPager = root.findViewById(R.id.viewpager);

        // Set up the ViewPager with the sections adapter.
        viewPager.setOffscreenPageLimit(3);
        // With four pages and an offscreen limit of 3, every page stays created once the pager
        // loads: from page 0 the limit keeps pages 1 to 3 alive. The child fragment manager makes
        // the pages children of this fragment.
        mPagerAdapter = new ProfilePagerAdapter(getResources(), getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, four here, so setupTabs must run
        // after it or getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();

        mPostedLayout = root.findViewById(R.id.user_posted_layout);
        mHeader = root.findViewById(R.id.profile_header);
        // On the first layout pass the header's measured height is added to the posted layout's
        // height. For example, a 300 px header and a 1200 px list area give 1500 px, so the list
        // area can extend by the header's height.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                final int finalHeightPx = mHeader.getMeasuredHeight();
                // The listener removes itself at once, so the height is added only on the first
                // pass and not on every later layout.
                mHeader.getViewTreeObserver()
                       .removeGlobalOnLayoutListener(this);


                // Registered only after the header is measured, so finalHeightPx already holds the
                // real header height when this runs.
                mPostedLayout.getViewTreeObserver()
                             .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                 @Override
                                 public void onGlobalLayout() {

                                     RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPostedLayout.getLayoutParams();
                                     params.height = mPostedLayout.getMeasuredHeight() + finalHeightPx;
                                     mPostedLayout.setLayoutParams(params);
                                     // Removed after one call for the same reason; otherwise each
                                     // relayout would keep growing the height.
                                     mPostedLayout.getViewTreeObserver()
                                                  .removeGlobalOnLayoutListener(this);
                                 }
                             });
            }
        });

        posts_no = root.findViewById(R.id.posts_no_layout);

        root.findViewById(R.id.following_layout_user_profile_frag).setOnClickListener(this);
        root.findViewById(R.id.fans_layout_user_profile_frag).setOnClickListener(this);
        root.findViewById(R.id.liked_posts_saved_laout_user_profile_frag).setOnClickListener(this);
        root.findViewById(R.id.saved_video_layout_user_profile_frag).setOnClickListener(this);
        // Every row registered here is dispatched by id in onClick.
        root.findViewById(R.id.remove_add_btn).setOnClickListener(this);

        return root;
    }
    public void showOptionsMenu(View v) {

        // The themed wrapper applies the OverflowMenu style to the popup and its items.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.OverflowMenu);

        PopupMenu popup = new PopupMenu(ctw, v);
        //inflate menu
        popup.getMenuInflater().inflate(R.menu.profile_overflow_options, popup.getMenu());
        // setGravity exists only from API 23, so older devices keep the default popup placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setGravity(Gravity.TOP | Gravity.RIGHT);
        } // Android 6.0
        popup.show();
        // Attached after show(); it is in place before any item can be tapped.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.settings:
                        openSettings();
                        break;
                    case R.id.share_profile:
                        shareProfile();
                        break;
                    case R.id.log_out:
                        showLogoutConfirmation();
                        break;
                    case R.id.delete_account:
                        // A new dialog is built on each selection. Both buttons call
                        // deleteUserApi, hard for permanent and soft for temporary, and dismiss
                        // the dialog without waiting for the server reply.
                        deleteAccountDialog = new DeleteAccountDialog();
                        deleteAccountDialog.showDialog(getActivity());
                        deleteAccountDialog.onPermanentDeleteButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteUserApi("hard");
                                deleteAccountDialog.dismissDialog();
                            }
                        });
                        deleteAccountDialog.onTempDeleteButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteUserApi("soft");
                                deleteAccountDialog.dismissDialog();
                            }
                        });
                        break;
                    default:
                        break;
                }

                // Returning true marks every item, including unknown ids, as handled.
                return true;
            }
        });
    }

    public void onOptionsClicked() {
        showOptionsMenu(mProfileOverflowImg);
    }

    @Override
    public void onBundle(Bundle bundle) {

        onLayoutReady();
        // root is set in onCreateView, so a bundle delivered before the view exists loads nothing.
        if(root != null ) {
            if(AppPrefs.isLoggedIn == true)
                loadUserVideos();
        }


    }

    @Override
    public void onClick(View view) {

        // The edit text, edit button and bio all open the profile editor. find_friends_btn_blank
        // gets this listener in onViewCreated rather than in initViews.
        switch (view.getId()) {

            case R.id.profile_overflow_options:
                onOptionsClicked();
                break;
            case R.id.profile_inbox:
                openInbox();
                break;
            case R.id.edit_text_tv:
                openEditProfile();
                break;
            case R.id.edit_profile_btn:
                openEditProfile();
                break;
            case R.id.following_layout_user_profile_frag:
                openFollowing();
                break;
            case R.id.fans_layout_user_profile_frag:
                openFans();
                break;
            case R.id.bio_text:
                openEditProfile();
                break;
            case R.id.find_friends_btn_blank:
                openFindFriends(view.getContext());
                break;
            case R.id.profile_img:
                openProfilePicPreview(profilePicUrl);
                break;
            case R.id.insta_id:
                openInstagramProfile();
                break;
            case R.id.user_youtube_id:
                openYoutubeChannel();
                break;
            case R.id.saved_video_layout_user_profile_frag:
                // Drafts open as a separate activity with slide transitions instead of a container
                // fragment.
                startActivity(new Intent(getActivity(), DraftVideos_A.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.remove_add_btn:
                AHandler.getInstance().showRemoveAdsPrompt(getActivity());
                break;
            case R.id.liked_posts_saved_laout_user_profile_frag:
                openLikedVideos();
                break;
            default:
                break;
        }
    }
    public final void openLikedVideos(){

        // Gated on the user's own video count from the profile response, not on a liked-video
        // count.
        if (userVideoCount == 0){
            AppPrefs.showToast(getActivity(), getActivity().getResources().getString(R.string.no_video_yet));

        }else {
            ((BaseActivity) getActivity()).showFullAds(false);
            DateUtils.logAnalyticsEvent(getActivity(), "LikedVideos",0,"LikedVideos");
            Bundle bundle = new Bundle();
            // The liked list gets the user id from u_id, or an empty string if none is stored.
            bundle.putString("id", AppPrefs.prefs.getString("u_id", ""));
            Fragment userLikedVideosFragment = new app.likes.UserVideosFragment(this);
            userLikedVideosFragment.setArguments(bundle);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations( R.anim.slide_in_right,  R.anim.slide_out_left,  R.anim.slide_in_left,  R.anim.slide_out_right);
            // Added to the back stack so Back returns to this profile.
            ft.addToBackStack(null);
            ft.replace(app.pnd.adshandler.R.id.container, userLikedVideosFragment).commit();
        }
    }

    public final void openYoutubeChannel(){
        // Reads the handle shown in the row as set by handleProfileResponse. One leading @ is
        // removed, so "@chan" becomes "chan". Empty text does nothing.
        String url = userYoutubeId.getText().toString().trim();
        if (!TextUtils.isEmpty(url)) {
            if (url.charAt(0) == '@') {
                url = url.substring(1);
            }
            // First targets the YouTube app package; if no activity can take it, the same URL is
            // opened without a package so any browser can handle it.
            try {
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setPackage("com.google.android.youtube");
                appIntent.setData(Uri.parse("https://www.youtube.com/c/" + url));
                startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://www.youtube.com/c/" + url));
                startActivity(webIntent);
            }
        }
    }

    public final void openInstagramProfile() {

        // Same handle rule as the YouTube row: trimmed, one leading @ dropped, and empty text
        // ignored.
        String inst_username = userInstaId.getText().toString().trim();
        if (!TextUtils.isEmpty(inst_username)) {
            if (inst_username.charAt(0) == '@') {
                inst_username = inst_username.substring(1);
            }
            // The _u path form is aimed at the Instagram app package; when that app is missing,
            // the plain profile URL is opened instead.
            Uri uri = Uri.parse("http://instagram.com/_u/" + inst_username);
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/" + inst_username)));
            }
        }

    }

    public final void openFindFriends(Context context){

        ((BaseActivity) getActivity()).showFullAds(false);
        // Called from onClick with the clicked view's context, after the ad call and the analytics
        // event.
        DateUtils.logAnalyticsEvent(getActivity(), "FindFriends",0,"FindFriends");
        Intent intent = new Intent(context, FindFriendsActivity.class);
        startActivity(intent);
    }

    public final Intent createShareIntent(String action){

        Intent share = new Intent(action);
        // The text/html type is kept for the app-specific shares; shareToSms replaces it.
        share.setType("text/html");

        // The app name appears twice, and the user's u_id is appended to the link as the userid
        // parameter; with no stored id, that parameter is empty.
        String text = "Hi, I am using the " + getString(R.string.app_name) + " app to create & watch funny short videos. I would really like you to follow me & watch my videos.\nTap on this link to follow me and install the " + getString(R.string.app_name) + " App \ud83d\udc49 " + "https://app.example/dip?userid="+AppPrefs.prefs.getString("u_id", "");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return share;
    }

    public final void shareProfile() {

        try {
            Intent shareIntent = createShareIntent(Intent.ACTION_SEND);
            // The chooser lets the user pick any app; a failure here is only logged, with no
            // further fallback.
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shareToWhatsapp() {

        try {
            Intent shareIntent = createShareIntent(Intent.ACTION_SEND);
            // Limits the chooser to the WhatsApp package; any exception falls back to the generic
            // chooser in shareProfile.
            shareIntent.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            e.printStackTrace();
            shareProfile();
        }
    }

    public final void shareToFacebook() {

        try {
            Intent shareIntent = createShareIntent(Intent.ACTION_SEND);
            // Same pattern as shareToWhatsapp, limited to the Facebook app package.
            shareIntent.setPackage("com.facebook.katana");
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            e.printStackTrace();
            shareProfile();
        }
    }

    public final void shareToMessenger() {

        try {
            Intent shareIntent = createShareIntent(Intent.ACTION_SEND);
            // Same pattern, limited to the Messenger package.
            shareIntent.setPackage("com.facebook.orca");
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            e.printStackTrace();
            shareProfile();
        }
    }

    public final void shareToSms() {

        try {
            // ACTION_VIEW with the SMS/MMS type hands the text to a messaging app. On failure, the
            // exception message is toasted before falling back to shareProfile.
            Intent shareIntent = createShareIntent(Intent.ACTION_VIEW);
            shareIntent.setType("vnd.android-dir/mms-sms");
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            shareProfile();
        }
    }
    public final void openInbox() {

        DateUtils.logAnalyticsEvent(getActivity(), "Inbox",0,"Inbox");
        Fragment fragment = new InboxFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out);
        ft.addToBackStack(null);
        // Here the full-screen ad call comes after the commit; most other openers call it first.
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
        ((BaseActivity) getActivity()).showFullAds(false);
    }

    public final void showLogoutConfirmation() {

        // The prompt reports the user's choice back through onBottomSheetItemSelected on this
        // fragment.
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(),
                getString(R.string.confirmation), getString(R.string.confirm_logout),
                getString(R.string.logout), getString(R.string.cancel), R.drawable.ic_alert_icon, this);
    }

    public void openEditProfile() {

        DateUtils.logAnalyticsEvent(getActivity(), "EditProfile",0,"EditProfile");
        // The editor receives this fragment as its constructor argument and replaces the container
        // with a back-stack entry. Unlike most other openers, no ad call is made.
        Fragment fragment = new ProfileEditFragment(this);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations( R.anim.slide_in_right,  R.anim.slide_out_left,  R.anim.slide_in_left,  R.anim.slide_out_right);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }

    public void loadProfileFromPrefs() {

        // Fills the header from stored values only, so it shows at once; handleProfileResponse
        // later overwrites the same views with server data.
        usernameTv.setText(AppPrefs.prefs.getString("u_name", ""));
        // First and last names are joined with a space, so two missing names produce a single
        // space.
        fullNameTv.setText(AppPrefs.prefs.getString("f_name", "") + " " + AppPrefs.prefs.getString("l_name", ""));

        profilePicUrl = AppPrefs.prefs.getString("u_pic", "null");

        try {
            if (profilePicUrl != null) {
                if (!profilePicUrl.equals("")) {
                    // Picasso scales the image to 200 × 200 with a center crop and shows the
                    // default user icon while it loads.
                    Picasso.get().load(profilePicUrl).resize(200, 200)
                            .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon).centerCrop().into(mProfileImage);
                }
            }
        } catch (Exception e) {
            // Image loading failures are ignored
        }
    }

    public void openProfilePicPreview(String profilePicUrl) {

        ((BaseActivity) getActivity()).showFullAds(false);
        DateUtils.logAnalyticsEvent(getActivity(), "ProfilePicPreview",0,"ProfilePicPreview");
        Fragment fragment = new ImagePreviewFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The two-argument form sets only the enter and exit fades; popping back uses no custom
        // animation.
        ft.setCustomAnimations(app.pnd.adshandler.R.anim.fade_in, app.pnd.adshandler.R.anim.fade_out);
        Bundle bundle = new Bundle();
        // Passed as a Serializable under image_url; the preview reads it from its arguments.
        bundle.putSerializable("image_url", profilePicUrl);
        fragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }

    public void openFans() {

        openFollowList("fan");

    }

    public void openFollowing() {

        openFollowList("following");

    }

    /**
     * Fan and following lists both use SearchFragment. from_where, "fan" or "following", selects
     * the list, and id is the current user's u_id.
     */
    public final void openFollowList(String from_where) {

        ((BaseActivity) getActivity()).showFullAds(false);
        DateUtils.logAnalyticsEvent(getActivity(), "FollowerFollowing",0,"FollowerFollowing");
        Fragment fragment = new SearchFragment(this);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Bundle bundle = new Bundle();
        bundle.putString("id", AppPrefs.prefs.getString("u_id", ""));
        bundle.putString("from_where", from_where);
        fragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();

    }

    public final void loadUserVideos() {

        JSONObject params = new JSONObject();

        try {
            // Both ids are the current user's, so the request asks for the user's own profile and
            // videos.
            params.put("my_fb_id", AppPrefs.prefs.getString("u_id", ""));
            params.put("fb_id", AppPrefs.prefs.getString("u_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String postUrl = "https://app.example/API/index.php?p=showMyAllVideos";
        // The raw response string is passed to handleProfileResponse, which parses it and updates
        // the header.
        HttpClient.postJson(context, postUrl, params, new StringCallback() {
            @Override
            public void accept(String response) {

                handleProfileResponse(response);
            }
        });
    }

    public void handleProfileResponse(String str_resp) {

        JSONObject result = null;
        try {

            result = new JSONObject(str_resp);

            // optString returns an empty string when code is missing, so only a literal "200"
            // passes; any other code leaves every view unchanged.
            String code = result.optString("code");

            if (code.equals("200")) {

                // A missing msg or user_videos array throws JSONException, which is caught below;
                // views set before the throw keep their new values.
                JSONArray infoArray = result.getJSONArray("msg");

                // Only the first entry of msg is read; it carries user_info, the totals and
                // user_videos.
                JSONObject infoDetails = infoArray.getJSONObject(0);

                JSONObject userInfo = infoDetails.optJSONObject("user_info");
                usernameTv.setText(userInfo.optString("username"));
                // An empty bio shows the add_bio prompt text instead, which still opens the editor
                // when tapped.
                if(!TextUtils.isEmpty(userInfo.optString("bio"))) {
                    bio.setText(userInfo.optString("bio"));
                } else {
                    bio.setText(context.getString(R.string.add_bio));
                }

                // The Instagram row is hidden when the id is empty or the literal text null, in
                // any letter case; otherwise the whole id is underlined to look like a link.
                if (!TextUtils.isEmpty(userInfo.optString("insta_id")) && !userInfo.optString("insta_id").equalsIgnoreCase("null")) {
                    instaLayout.setVisibility(View.VISIBLE);
                    SpannableString instaText = new SpannableString(userInfo.optString("insta_id"));
                    instaText.setSpan(new UnderlineSpan(), 0, instaText.length(), 0);
                    userInstaId.setText(instaText);
                } else {
                    instaLayout.setVisibility(View.GONE);
                }

                // Same visibility and underline rule, applied to the YouTube row.
                if (!TextUtils.isEmpty(userInfo.optString("youtube_id")) && !userInfo.optString("youtube_id").equalsIgnoreCase("null")) {
                    youtubeLayout.setVisibility(View.VISIBLE);
                    SpannableString youtubeText = new SpannableString(userInfo.optString("youtube_id"));
                    youtubeText.setSpan(new UnderlineSpan(), 0, youtubeText.length(), 0);
                    userYoutubeId.setText(youtubeText);
                } else {
                    youtubeLayout.setVisibility(View.GONE);
                }

                fullNameTv.setText(userInfo.optString("first_name")+" "+userInfo.optString("last_name"));
                // Replaces the URL from preferences, so later preview clicks use the server value.
                profilePicUrl = userInfo.optString("profile_pic");
                if(profilePicUrl != null) {
                    if (!profilePicUrl.equals(""))
                        Picasso.get().load(profilePicUrl).centerCrop().placeholder(context.getResources().
                                getDrawable(app.pnd.adshandler.R.drawable.ic_default_user_icon)).resize(200, 200).into(mProfileImage);
                }

                // The following total is also stored in the static field on MainMenuActivity, as a
                // string.
                MainMenuActivity.followingCount = infoDetails.optString("total_following");
                followingCount.setText(infoDetails.optString("total_following"));
                fansCounts.setText(infoDetails.optString("total_fans"));
                likesCount.setText(infoDetails.optString("total_heart"));

                JSONArray array = infoDetails.getJSONArray("user_videos");
                // An array whose JSON text is exactly [0] counts as no videos; otherwise the count
                // is its length. For example, three entries give 3 and the label "3 Videos". In
                // the zero branch the label keeps its previous text.
                userVideoCount = array.toString().equals("[0]") ? 0 : array.length();
                if (array.toString().equals("[0]")) {
                    posts_no.setVisibility(View.GONE);
                    Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                    posts_no.startAnimation(bounce);


                } else {
                    userVideoCountTv.setText(array.length() + " Videos");
                    posts_no.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void logoutUser(String from_method) {

        // Blanks the user id, name and picture and marks the user as logged out; commit writes
        // these synchronously before the sign-outs finish.
        SharedPreferences.Editor edit = AppPrefs.prefs.edit();
        edit.putString("u_id", "");
        edit.putString("u_name", "");
        edit.putString("u_pic", "");
        edit.putBoolean("is_login", false);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The Google client is built with default sign-in options plus email, then signed out.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        googleSignInClient.signOut();
        edit.commit();
        edit.clear();
        FirebaseAuth.getInstance().signOut();
        // Setting first login back to true makes setUserVisibleHint show the tooltip again on the
        // next signed-in visit.
        mediaPreferences.setFirstLogin(true);
        // hard and soft come from the delete flow and pick their toast. Any other non-empty value,
        // such as bottomsheet from the logout prompt, gets the plain logout toast; null or empty
        // shows none.
        if (from_method != null && !from_method.equalsIgnoreCase("")) {
            if (from_method.equalsIgnoreCase("hard")) {
                AppPrefs.showToast(getActivity(), getString(R.string.delete_account_successfully));
            } else if (from_method.equalsIgnoreCase("soft")) {
                AppPrefs.showToast(getActivity(), getString(R.string.deactivate_temporarily_successfully));
            } else {
                AppPrefs.showToast(getActivity(), getString(R.string.logout_successful));
            }
        }
        // The hosting activity is finished, and the main menu is started fresh.
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainMenuActivity.class));

    }


    /**
     * removeValue runs on AsyncTask's executor. It deletes the Inbox node keyed by
     * AppPrefs.userId, which follows the "u_id" preference.
     */
    public final void clearInboxFromDatabase() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                databaseReference.child("Inbox").child(AppPrefs.userId).removeValue();
            }
        });
    }

    public final void setupTabs() {

        // Each of the four tabs gets an inflated custom_tab view with an icon and a count label.
        // The labels are kept in fields so the pager adapter's callbacks can write counts into
        // them.
        View updateTab0 = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView imageView0 = updateTab0.findViewById(com.appnext.R.id.image);
        imageView0.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_tab));
        likedCount = updateTab0.findViewById(com.appnext.R.id.text);
        // Only the first tab's label is colored here, with the same black_22 used for a selected
        // tab in onTabSelected.
        likedCount.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
        tabLayout.getTabAt(0).setCustomView(updateTab0);

        View updateTab1 = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView imageView1 = updateTab1.findViewById(com.appnext.R.id.image);
        imageView1.setImageDrawable(getResources().getDrawable(R.drawable.ic_videos));
        secondTabCount = updateTab1.findViewById(com.appnext.R.id.text);


        tabLayout.getTabAt(1).setCustomView(updateTab1);

        View updateTab2 = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView imageView2 = updateTab2.findViewById(com.appnext.R.id.image);
        imageView2.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_tab));
        thirdTabCount = updateTab2.findViewById(com.appnext.R.id.text);

        tabLayout.getTabAt(2).setCustomView(updateTab2);

        View updateTab3 = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView imageView3 = updateTab3.findViewById(com.appnext.R.id.image);
        imageView3.setImageDrawable(getResources().getDrawable(R.drawable.ic_reposts_tab));
        fourthTabCount = updateTab3.findViewById(com.appnext.R.id.text);
        tabLayout.getTabAt(3).setCustomView(updateTab3);

        // A selected tab gets black_22 on its icon and label; an unselected one gets iron. Tabs 0
        // and 3 also play a bounce on the empty-state layout when their static video count is 0,
        // and tabs 1 and 2 stop that animation.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Every position has a custom view set above, so getCustomView returns one for all
                // four tabs.
                View updateTab = tab.getCustomView();
                ImageView tabImage = updateTab.findViewById(com.appnext.R.id.image);
                TextView tabText = updateTab.findViewById(com.appnext.R.id.text);
                switch (tab.getPosition()) {
                    case 0:
                        // Reads the static count kept by UserLikedVideosFragment, not a count held
                        // by this fragment.
                        if(UserLikedVideosFragment.videoCount>0){
                            posts_no.setVisibility(View.GONE);
                        }
                        else {
                            posts_no.setVisibility(View.GONE);
                            Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                            posts_no.startAnimation(bounce);
                        }

                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
                        break;
                    case 1:
                        posts_no.clearAnimation();
                        posts_no.setVisibility(View.GONE);
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));

                        break;
                    case 2:
                        posts_no.clearAnimation();
                        posts_no.setVisibility(View.GONE);
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));


                        break;
                    case 3:
                        // Reads the static count kept by UserVideosFragment for the fourth page.
                        if(UserVideosFragment.videoCount>0){
                            posts_no.setVisibility(View.GONE);
                        }
                        else {
                           posts_no.setVisibility(View.GONE);
                            Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                            posts_no.startAnimation(bounce);
                        }
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));


                        break;

                }
                // Sets the same custom view again; its colors were already changed in place.
                tab.setCustomView(updateTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View updateTab = tab.getCustomView();
                ImageView tabImage = updateTab.findViewById(com.appnext.R.id.image);
                TextView tabText = updateTab.findViewById(com.appnext.R.id.text);
                switch (tab.getPosition()) {
                    case 0:
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.iron));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.iron));
                        break;
                    case 1:
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.iron));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.iron));
                        break;
                    case 2:
                        String info="onTabUnselected - tab position - " + tab.getPosition();
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.iron));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.iron));

                        break;

                    case 3:
                        info="onTabUnselected - tab position - " + tab.getPosition();
                        tabImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.iron));
                        tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.iron));
                        break;
                }
                tab.setCustomView(updateTab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBottomSheetItemSelected(int position, int selectedOption) {

        // Only the pair position 5 and option 10 triggers logout; every other selection is
        // ignored.
        if (position == 5) {
            if (selectedOption == 10) {
                // bottomsheet matches neither hard nor soft, so logoutUser shows the plain logout
                // toast.
                logoutUser("bottomsheet");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Works only once the view exists. Each time the page becomes visible while is_login is
        // true, it fills the header from preferences and then refreshes it from the server.
        if (root != null) {
            if (isVisibleToUser) {
                if (AppPrefs.prefs.getBoolean("is_login", false)) {
                    loadProfileFromPrefs();
                    loadUserVideos();
                    // After a 1.5 second delay the flag is cleared before the tooltip shows, so it
                    // appears once per login. tipLayout, its anchor, is bound in onViewCreated.
                    if (mediaPreferences != null && mediaPreferences.getFirstLogin()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mediaPreferences.setFirstLogin(false);
                                showTooltip(tipLayout);
                            }
                        },1500);
                    }
                }
            }
        }
    }

    /**
     * Builds the tooltip from the bubble layout, anchored to v. show() runs at once and dismiss() runs 5000
     * ms later on the same instance.
     */
    public final void showTooltip(View v) {

        // The tooltip is modal and closes on a touch inside or outside, so any tap ends it before
        // the timer runs out. The animation padding is 30 dp converted to pixels.
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(v)
                .gravity(Gravity.TOP)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(true)
                .modal(true)
                .showArrow(false)
                .animated(true)
                .animationDuration(1000L)
                .animationPadding(SimpleTooltipUtils.pxFromDp(30.0F))
                .contentView(R.layout.bubble_profile_tab_tooltip)
                .focusable(true)
                .build();
        tooltip.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tooltip.dismiss();
            }
        }, 5000);

    }

    /**
     * This reads the AppPrefs.isLoggedIn field, while setUserVisibleHint reads the "is_login"
     * preference; AppPrefs keeps the field equal to that preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded by root, so a resume before the view is created does nothing.
        if(root != null ) {
            if(AppPrefs.isLoggedIn == true)
                loadUserVideos();
        }
    }

    public void openSettings() {
        ((BaseActivity) getActivity()).showFullAds(false);
        DateUtils.logAnalyticsEvent(getActivity(), "Settings",0,"Settings");
        Fragment fragment = new SettingsFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations( R.anim.slide_in_right,  R.anim.slide_out_left,  R.anim.slide_in_left,  R.anim.slide_out_right);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the video cache with the context captured in onCreateView.
        VideoApiHelper.clearCache(context);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Looked up on the finished view. tipLayout stays null until this runs, and showTooltip
        // anchors to it.
        ImageView findFrndsBtn = v.findViewById(R.id.find_friends_btn_blank);
        tipLayout = v.findViewById(R.id.tip_layout);
        findFrndsBtn.setOnClickListener(this);
    }

    @Override
    public void onShareIconClicked(String icon_name) {

        // Returns early when no view has been created yet, since the names below are compared with
        // resource strings.
        if (context == null ) {

            return;
        }

        // Names are compared case-insensitively with localized strings. The WhatsApp and status
        // entries both share through WhatsApp, and any unmatched name goes to the generic chooser.
        if (icon_name.equalsIgnoreCase(context.getResources().getString(com.aliyun.svideo.crop.R.string.Whatsapp))|| icon_name.equalsIgnoreCase(context.getResources().getString(com.aliyun.svideo.crop.R.string.wa_status))) {
            shareToWhatsapp();
        } else if(icon_name.equalsIgnoreCase(context.getResources().getString(com.aliyun.svideo.crop.R.string.messenger))){
            shareToMessenger();
        }
        else if(icon_name.equalsIgnoreCase(context.getResources().getString(com.aliyun.svideo.crop.R.string.Facebook))){
            shareToFacebook();
        }
        else if(icon_name.equalsIgnoreCase(context.getResources().getString(com.aliyun.svideo.crop.R.string.sms))){
            shareToSms();
        } else {
            shareProfile();
        }
    }

    /**
     * The duet, filter and save options have no action on this screen.
     */
    @Override
    public void onDuetClicked() {

    }

    @Override
    public void onFilterClicked(String icon_name) {

    }

    @Override
    public void onSaveVideoClicked() {

    }

    public final void deleteUserApi(String from_method) {

        JSONObject params = new JSONObject();

        try {
            // type is hard or soft, from the delete dialog; fb_id is the current user's id.
            params.put("type", from_method);
            params.put("fb_id", AppPrefs.prefs.getString("u_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postUrl = "https://app.example/API/index.php?p=deleteUser";
        HttpClient.postJson(context, postUrl, params, new StringCallback() {
            @Override
            public void accept(String response) {

                // from_method is captured so the response handler knows which kind of delete ran.
                handleDeleteResponse(response, from_method);
            }
        });
    }

    public void handleDeleteResponse(String str_resp, String from_method) {

        JSONObject result = null;
        try {

            result = new JSONObject(str_resp);
            String code = result.optString("code");

            // A non-200 or missing code leaves the session untouched and shows nothing.
            if (code.equals("200")) {
                // Only a hard delete removes the user's Firebase inbox node; both kinds then log
                // out with the matching toast.
                if (from_method.equalsIgnoreCase("hard")) {
                    clearInboxFromDatabase();
                }
                logoutUser(from_method);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are created on demand by getItem. Each page gets this adapter as its ActionListener so
     * it can push its count into the matching tab label.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter implements ActionListener {

        public final Resources mResources;
        /**
         * Live page fragments by position, added in instantiateItem and removed in destroyItem.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public ProfilePagerAdapter(Resources resources, FragmentManager fm) {

            super(fm);
            mResources = resources;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The cached entry is dropped before the base class detaches the page, so the map
            // holds only pages that are still live.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int i) {

            // Page order is liked videos, videos, drafts, then user videos. getCount is 4, so only
            // positions 0 to 3 are requested.
            switch (i) {
                case 0:
                    // Three of the pages get the same true flag and the current u_id; the drafts
                    // page gets only the listener.
                    return new UserLikedVideosFragment(true, AppPrefs.prefs.getString("u_id", ""), this);
                case 1:
                    return new VideosFragment(true, AppPrefs.prefs.getString("u_id", ""), this);
                case 2:
                    return new DraftVideosFragment(this);
                case 3:
                    return new UserVideosFragment(true, AppPrefs.prefs.getString("u_id", ""), this);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super returns either a new fragment from getItem or one the fragment manager already
            // holds after recreation, so recording it here keeps the map correct in both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {

            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // No titles are given; each tab shows only the custom view from setupTabs.
            return null;
        }

        /**
         * The tab text is the count in brackets, e.g. 12 becomes "(12)". onPrivateVideoCount feeds
         * the fourth tab's label (index 3) and onLikedVideoCount feeds the first (index 0), so
         * callback order does not match tab index. Calls that arrive before setupTabs has bound
         * the label are dropped.
         */
        @Override
        public void onPrivateVideoCount(int count) {

            if (fourthTabCount != null) {
                fourthTabCount.setText("(" + count + ")");
            }
        }

        @Override
        public void onVideoCount(int count) {

            // The video count feeds the second tab's label.
            if (secondTabCount != null) {
                secondTabCount.setText("(" + count + ")");
            }
        }

        @Override
        public void onDraftCount(int count) {

            // The draft count feeds the third tab's label.
            if (thirdTabCount != null) {
                thirdTabCount.setText("(" + count + ")");
            }
        }

        @Override
        public void onLikedVideoCount(int count) {

            if (likedCount != null) {
                likedCount.setText("(" + count + ")");
            }
        }
    }
}
