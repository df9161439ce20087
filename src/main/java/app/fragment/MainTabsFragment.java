/*
 * Hosts a five-page tab screen: a ViewPager fed by TabsPagerAdapter, bound to a static TabLayout
 * whose tabs carry hand-inflated custom views. Taps on tabs 1 to 4 go to those custom views. Each
 * one checks for a network connection, the is_login flag in AppPrefs, or recording permissions,
 * and then selects its tab, opens login or launches the recorder. A tab-selected listener then
 * repaints icons, text and the bar background through resetHomeTabColors and resetNonHomeTabs. The
 * permission flow runs hasCreatePermissions, a rationale bottom sheet, requestPermissions with
 * permissionRequestCode and onRequestPermissionsResult, and ends in clearDraftsAndRecord. Profile,
 * chat, user-video and comment screens are pushed into the activity's container, either directly
 * or from a parsed notification JSON payload.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.pnd.adshandler.R;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.google.android.material.tabs.TabLayout;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.Custom_ViewPager;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;
import com.squareup.picasso.Picasso;

import app.base.ui.BackPressHandler;
import app.base.ui.BaseFragment;
import app.chat.ui.ChatFragment;
import app.common.BundleListener;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.core.feature.editor.config.EditConstants;
import app.home.HomeFragment;
import app.likes.UserVideosFragment;
import app.notification.NotificationType;
import app.profile.ProfileFragment;
import app.profile.ProfileFragment2;
import app.sounds.ui.SearchFragment;
import app.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the bottom sheet listener so the rationale sheet from showPermissionRationale reports
 * back to onBottomSheetItemSelected; the other listener callbacks and onClick are left empty.
 */
public class MainTabsFragment extends BaseFragment implements View.OnClickListener, BottomSheetFragment.BottomSheetOptionsListener {
    /**
     * Shared by requestPermissions in onBottomSheetItemSelected, the check in
     * onRequestPermissionsResult and the settings launch in showSettingsPermissionPrompt, so
     * changing it here changes all three.
     */
    public int permissionRequestCode = 2;
    /**
     * Created in onActivityCreated; handleBack, onPageSelected and getPagerAdapter read it, so
     * they rely on that callback having run first.
     */
    public TabsPagerAdapter pagerAdapter;
    /**
     * Captured from getContext in onViewCreated and used by every drawable, color and dimension
     * lookup in the tab styling methods.
     */
    public Context context;
    public Custom_ViewPager viewPager;
    /**
     * Starts at -1 so the first onPageSelected, whatever its position, counts as a change and
     * triggers the full-screen ad call.
     */
    public int selectedPage = -1;
    /**
     * Static, so it holds the tab layout from whichever instance ran onViewCreated last; every tab
     * method here goes through this field rather than an instance field.
     */
    public static TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createBannerAdRootView comes from BaseFragment and gets this screen's layout id;
        // onViewCreated receives the view it returns and looks up the tabs and pager inside it.
        return createBannerAdRootView(inflater, container, R.layout.fragment_main_tabs);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // The tab and pager ids come from another module's R class, so the lookups only succeed if
        // the inflated layout uses those ids.
        tabLayout = view.findViewById(com.aliyun.svideo.editor.R.id.tabs);

        viewPager = view.findViewById(com.aliyun.svideo.editor.R.id.viewpager);
        // With five pages, a limit of 5 keeps every page's fragment alive once created, so the
        // adapter's fragments map stays filled and getFragment(0) finds the home page from any
        // tab.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPagingEnabled(false);

        // Setting a listener makes the root view clickable, so touches on empty areas are consumed
        // here instead of reaching views beneath; onClick itself does nothing.
        view.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, after onViewCreated has set context and viewPager; the child fragment
        // manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new TabsPagerAdapter(context.getResources(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Compares with the last position so the ad call runs once per actual page change;
                // the host activity must be a BaseActivity for the cast.
                if (selectedPage != position) {
                    ((BaseActivity) getActivity()).showFullAds(false);
                    selectedPage = position;
                }

                //log an analytics event for the selected tab
                String pathTitle = "";
                // Positions map to fixed analytics names, for example 3 logs NotificationTAB; a
                // position outside 0 to 4 would log an empty name.
                if (position == 0) {
                    pathTitle = "HomeTab";
                } else if (position == 1) {
                    pathTitle = "SearchTab";
                } else if (position == 2) {
                    pathTitle = "CreateVideoTAB";
                } else if (position == 3) {
                    pathTitle = "NotificationTAB";
                } else if (position == 4) {
                    pathTitle = "ProfileTAB";
                }
                DateUtils.logAnalyticsEvent(getActivity(), pathTitle, position, pathTitle);



                //reset the home fragment's related state when it is selected
                                Fragment homePage = pagerAdapter.getFragment(0);

                                // This runs on every page change, not only for position 0;
                                // getFragment returns null before the home page exists, and
                                // instanceof is false for null, so nothing happens then.
                                if (homePage instanceof HomeFragment) {

                                    HomeFragment homeFragment = (HomeFragment) homePage;

                                    // Only while the find-friends sheet is showing is it hidden
                                    // and the home tab state set back to "related" with false.
                                    if (homeFragment.findFriendsShown) {
                                        homeFragment.hideFindFriendsSheet();
                                        homeFragment.setTabState(false, "related");
                                    }
                                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Creates one tab per adapter page, five in all; it must come before setupTabs, whose
        // getTabAt(0..4) calls would return null otherwise.
        MainTabsFragment.tabLayout.setupWithViewPager(viewPager);

        setupTabs();

    }

    @Override
    public boolean handleBack() {
        // Delegates back handling to the page currently shown; when that page has not been
        // instantiated yet, back is reported as not handled.
        BackPressHandler fragment = (BackPressHandler) pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null)
            return fragment.handleBack();
        else
            return false;
    }

    /**
     * Gives each of the five tabs a custom view, wires the click handlers and the selection
     * listener, then paints the unselected look of tabs 1 to 4. Each call adds another selection
     * listener to the static tab layout.
     */
    public final void setupTabs() {
        //home tab add custom view


        View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab, null);

        ImageView tabImg = tabView.findViewById(com.appnext.R.id.image);
        TextView tabText = tabView.findViewById(com.appnext.R.id.text);

        // The home tab starts in its selected look, with the selected icon and white text, because
        // page 0 is the pager's initial page.
        tabImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_tab_selected));
        tabText.setText(getString(com.aliyun.svideo.base.R.string.home));

        tabText.setTextColor(context.getResources().getColor(R.color.white));

        // getTabAt(0) exists only after setupWithViewPager; the view was inflated without a parent
        // so the tab can take it as its own child.
        MainTabsFragment.tabLayout.getTabAt(0).setCustomView(tabView);
        //search tab add custom view

        View searchView = LayoutInflater.from(context).inflate(R.layout.item_tab, null);

        ImageView searchImg = searchView.findViewById(com.appnext.R.id.image);
        TextView searchText = searchView.findViewById(com.appnext.R.id.text);

        searchImg.setImageDrawable(context.getResources().getDrawable(com.aliyun.svideo.music.R.drawable.ic_search_tab));
        // SRC_IN keeps the icon's shape but replaces its color with tab_default, which marks the
        // unselected state.
        searchImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), android.graphics.PorterDuff.Mode.SRC_IN);

        searchText.setText(getString(com.aliyun.svideo.base.R.string.discover));
        searchText.setTextColor(context.getResources().getColor(R.color.tab_default));

        MainTabsFragment.tabLayout.getTabAt(1).setCustomView(searchView);


// middle tab add custom view
        View createView = LayoutInflater.from(context).inflate(R.layout.item_create_tab, null);


        MainTabsFragment.tabLayout.getTabAt(2).setCustomView(createView);


        //notification tab add custom view

        View notificationView = LayoutInflater.from(context).inflate(R.layout.item_tab, null);

        ImageView notificationImg = notificationView.findViewById(com.appnext.R.id.image);
        TextView notificationText = notificationView.findViewById(com.appnext.R.id.text);

        notificationImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_tab));
        notificationImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), android.graphics.PorterDuff.Mode.SRC_IN);
        notificationText.setText(getString(com.aliyun.svideo.base.R.string.notification));
        notificationText.setTextColor(context.getResources().getColor(R.color.tab_default));

        MainTabsFragment.tabLayout.getTabAt(3).setCustomView(notificationView);

//profile tab add custom view
        View profileView = LayoutInflater.from(context).inflate(R.layout.item_tab, null);

        ImageView profileImg = profileView.findViewById(com.appnext.R.id.image);
        TextView profileText = profileView.findViewById(com.appnext.R.id.text);

        profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab));
        profileImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), android.graphics.PorterDuff.Mode.SRC_IN);
        profileText.setText(getString(com.aliyun.svideo.base.R.string.me));

        profileText.setTextColor(context.getResources().getColor(R.color.tab_default));


        MainTabsFragment.tabLayout.getTabAt(4).setCustomView(profileView);


        // Styling happens only on selection; onTabUnselected is empty, so the previous tab's look
        // is restored by the reset method called first in each case.
        MainTabsFragment.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView tabImg = tabView.findViewById(com.appnext.R.id.image);
                TextView tabText = tabView.findViewById(com.appnext.R.id.text);


                //recolor the tabs and the bar for the selected tab
                int pos = tab.getPosition();

                // Position 2 has no case, so selecting it only reassigns its existing custom view.
                switch (pos) {
                    case 0:
                        // Each case resets the other tabs before styling the selected one;
                        // resetHomeTabColors also repaints tabs 1, 3 and 4, so calling it after
                        // the highlight would wipe the highlight out.
                        resetNonHomeTabs();


                        MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_home));
                        tabImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_tab_selected));
                        tabImg.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                        tabText.setTextColor(context.getResources().getColor(R.color.white));


                        break;
                    case 1:
                        resetHomeTabColors();
                        MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_light));
                        tabImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search_tab_selected));
                        tabImg.setColorFilter(ContextCompat.getColor(context, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                        tabText.setTextColor(context.getResources().getColor(R.color.black));
                        break;
                    case 3:
                        resetHomeTabColors();

                        MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_light));

                        tabImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_tab_selected));
                        tabImg.setColorFilter(ContextCompat.getColor(context, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                        tabText.setTextColor(context.getResources().getColor(R.color.black));
                        break;


                    case 4:
                        resetHomeTabColors();
                        MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_light));
                        tabImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab_selected));
                        tabImg.setColorFilter(ContextCompat.getColor(context, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                        tabText.setTextColor(context.getResources().getColor(R.color.black));
                        break;
                }
                // Reassigns the view the tab already holds, after its children were restyled in
                // place.
                tab.setCustomView(tabView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
// tab strip children are made non-clickable; the custom views handle the clicks
        LinearLayout tabStrip = ((LinearLayout) MainTabsFragment.tabLayout.getChildAt(0));
        // Child 0, the home tab, keeps its normal click and selects through the tab layout itself;
        // children 1 to 4 rely on the handlers on their custom views below.
        tabStrip.setEnabled(false);

        tabStrip.getChildAt(1).setClickable(false);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discover is selected only with a connection; otherwise a no-internet dialog is
                // shown and the current tab stays selected.
                if (BaseUtils.isNetworkConnected(getActivity())) {
                    MainTabsFragment.tabLayout.getTabAt(1).select();

                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.showNoInternetDialog(getActivity());
                }
            }
        });

        tabStrip.getChildAt(2).setClickable(false);

        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The create tab never selects its page: with all permissions it goes straight to
                // recording, otherwise hasCreatePermissions has already shown a rationale sheet.
                if (hasCreatePermissions()) {
                    clearDraftsAndRecord();
                }
            }
        });


        tabStrip.getChildAt(3).setClickable(false);


        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtils.isNetworkConnected(getActivity())) {
                    // Reads is_login with a default of false, so a user with no stored flag is
                    // sent to Login_A instead of seeing notifications.
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {

                        MainTabsFragment.tabLayout.getTabAt(3).select();

                    } else {


                        // Login is a separate activity started over this one, sliding in from the
                        // bottom; the notification tab stays unselected.
                        Intent intent = new Intent(getActivity(), Login_A.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }

                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.showNoInternetDialog(getActivity());
                }
            }
        });



        tabStrip.getChildAt(4).setClickable(false);

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtils.isNetworkConnected(getActivity())) {
                    // Same network and login checks as the notification tab, applied to position
                    // 4.
                    if (AppPrefs.prefs.getBoolean("is_login", false)) {

                        MainTabsFragment.tabLayout.getTabAt(4).select();

                    } else {
                        Intent intent = new Intent(getActivity(), Login_A.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);                    }

                } else {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
                    noInternetConnectionDialog.showNoInternetDialog(getActivity());
                }
            }
        });

        // Run last so tabs 1 to 4 and the bar background start in the unselected look and the
        // middle tab gets the profile picture or the placeholder.
        resetNonHomeTabs();
    }

    //has create video permission
    public boolean hasCreatePermissions() {
        // Only all three granted returns true. Every other combination shows a rationale sheet;
        // storage missing with camera or mic also missing asks for all three.
        Boolean storage = PermissionUtils.checkPermissionsGroup(context, PermissionUtils.PERMISSION_STORAGE);
        // The three results are boxed Booleans that the tests below unbox; the branch taken picks
        // the key string handed to the rationale sheet.
        Boolean mic = PermissionUtils.checkPermissionsGroup(context, PermissionUtils.PERMISSION_MIC);
        Boolean cam = PermissionUtils.checkPermissionsGroup(context, PermissionUtils.PERMISSION_CAM);

        // Example: camera denied with mic and storage granted fails the first two tests, matches
        // !cam && mic && storage, shows ONLY_CAM and returns false.
        if (!cam && !mic && !storage) {
            showPermissionRationale("All_Perm_for_create_video");
        } else if (!cam && !mic && storage) {
            showPermissionRationale("ONLY_CAM_MIN");
        } else if (!cam && mic && storage) {
            showPermissionRationale("ONLY_CAM");
        } else if (cam && !mic && storage) {
            showPermissionRationale("Only_Mic");
        } else if (cam && mic && !storage) {
            showPermissionRationale("Only_Storage");
        } else if (!storage) {
            showPermissionRationale("All_Perm_for_create_video");
        } else {
            return true;
        }

        // Every branch that showed a sheet ends up here.
        return false;
    }

    /**
     * The key is passed as the sheet's message argument and this fragment as its listener, so the
     * sheet's selection reaches onBottomSheetItemSelected, which requests permissions on category
     * 7.
     */
    public final void showPermissionRationale(String key) {
        BottomSheetFragment.showAlertPromptBottomSheetFragmentForPermis(getChildFragmentManager(), getString(com.aliyun.svideo.base.R.string.permissions),
                key, getString(com.aliyun.svideo.base.R.string.allow),
                getString(com.aliyun.svideo.base.R.string.cancel), R.drawable.ic_permission, this);
    }


    /**
     * Opens either the profile tab or a profile screen for userID; a non-numeric or null id makes
     * the parse throw, the exception is caught and printed, and nothing opens.
     */
    public void showUserProfile(String userID, String profImage) {

        try {

            // throws for a non-numeric id
            Double.parseDouble(userID);



            // An id equal to the stored u_id (default "0") switches to the profile tab instead of
            // pushing a new screen.
            if (AppPrefs.prefs.getString("u_id", "0").equals(userID)) {
                selectProfileTab();
            } else {



                Fragment fragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {
                    }
                });

                // Uses the activity's fragment manager, so the profile replaces the content of
                // R.id.container, and the back stack entry lets back undo the replace.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_to_bottom);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userID);
                fragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.container, fragment).commit();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //open video record when permission granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The branch below only applies to results for permissionRequestCode; other request codes
        // are left to the superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean showRational = false;

        if (requestCode == permissionRequestCode) {

            int permStatus = -1;
            // Only the first denied permission is examined; the loop stops there.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale returns false when the system will not
                    // show its dialog again, so showRational becomes true and the settings prompt
                    // is shown instead of the rationale sheet.
                    showRational = !shouldShowRequestPermissionRationale(permissions[i]);
                    permStatus = i;
                    break;
                }
            }
            // Example: results {GRANTED, DENIED} stop at i = 1, so permStatus is 1 and recording
            // does not start; all granted, or empty arrays, keep -1 and start recording.
            if (permStatus > -1) {
                if (showRational) {
                    showSettingsPermissionPrompt();
                } else {
                    // Re-running the check shows the rationale sheet again for whatever is still
                    // missing.
                    hasCreatePermissions();
                }
            } else
                clearDraftsAndRecord();
        }
    }

    /**
     * Shown in the parent fragment manager, unlike the child manager used by
     * showPermissionRationale.
     */
    public final void showSettingsPermissionPrompt() {
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getFragmentManager(), getString(com.aliyun.svideo.base.R.string.permission_header),
                getString(com.aliyun.svideo.base.R.string.dont_ask_permission_header), getString(com.aliyun.svideo.base.R.string.allow),
                getString(com.aliyun.svideo.base.R.string.deny), com.aliyun.svideo.base.R.drawable.ic_alert_icon, new BottomSheetFragment.BottomSheetOptionsListener() {
                    @Override
                    public void onShareIconClicked(String item) {
                    }

                    @Override
                    public void onDuetClicked() {
                    }

                    @Override
                    public void onFilterClicked(String filterText) {
                    }

                    @Override
                    public void onSaveVideoClicked() {
                    }

                    @Override
                    public void onBottomSheetItemSelected(int category, int position) {
                        //Open App Settings if Permission denied before
                        if (category == 5 && position == 10) {
                            // Opens this app's details page in system Settings, addressed by a
                            // package: URI built from the app's package name.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Reuses permissionRequestCode as the activity request code.
                            startActivityForResult(intent, permissionRequestCode);
                        }
                    }
                });
    }

    /**
     * Returns true without checking anything when context or the permission array is null, and
     * also for an empty array; returns false at the first permission that is not granted.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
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

    public final void clearDraftsAndRecord() {
        // Creates the app directory and a Drafts folder under the SD card cache path before
        // recording starts.
        VideoApiHelper.createDir(AppPrefs.APP_DIR);
        VideoApiHelper.createDir(Constants.SDCardConstants.getCacheDir(getActivity()) +
                "/Drafts/");

        startVideoRecord();
    }

    public final void startVideoRecord() {
        // Fixed recorder settings: mode values 3 and 2, durations of 15000 maximum and 2000
        // minimum, GOP 5; quality and codec come from EditConstants.QualityConfig.
        AlivcRecordInputParam recordInputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(15000)
                .setMinDuration(2000)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setGop(5)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setVideoRenderingMode(RenderingMode.Race)
                .build();



        // Hands the built parameters to the recorder activity's static starter, with the host
        // activity as context.
        AlivcSvideoRecordActivity.startRecord(getActivity(), recordInputParam);
    }

    /**
     * Keeps a position-to-fragment map beside FragmentPagerAdapter's own bookkeeping, so the outer
     * fragment can reach live pages by index.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public SparseArray<Fragment> fragments = new SparseArray<>();


        public TabsPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm);
        }

        @Override
        public @NonNull
        Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already in the fragment manager, so each constructor runs once per page while the
            // page lives.
            switch (position) {

                case 0:
                    return new HomeFragment();
                case 1:
                    return new SearchFragment();
                case 2:
                    return new BlankFragment();
                case 3:
                    return new NotificationType();

                case 4:
                    return new ProfileFragment2();
            }

            // Not reached for positions 0 to 4, the only ones getCount allows.
            return null;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either an existing fragment or one made by getItem; recording it here
            // is what makes getFragment work, also for pages the manager restored.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the entry before the page is destroyed, so getFragment returns null for it
            // afterwards.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for positions not currently instantiated.
         */
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }



    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onShareIconClicked(String item) {

    }

    @Override
    public void onDuetClicked() {

    }

    @Override
    public void onFilterClicked(String filterText) {

    }

    @Override
    public void onSaveVideoClicked() {

    }

    @Override
    public void onBottomSheetItemSelected(int category, int position) {
        //Open permission request
        if (category == 7) {
            // Category 7 comes from the rationale sheet; the answer to this request arrives in
            // onRequestPermissionsResult with the same code.
            requestPermissions(PermissionUtils.PERMISSION_CAMERA, permissionRequestCode);

        }
    }

    /**
     * Paints the home tab unselected and tabs 1, 3 and 4 grey, reloads the profile image into the
     * middle tab and sets the indicator white; callers then highlight the selected tab.
     */
    public void resetHomeTabColors() {

        //home tab begin here
        TabLayout.Tab homeTab = MainTabsFragment.tabLayout.getTabAt(0);
        View homeView = homeTab.getCustomView();

        TextView homeText = homeView.findViewById(com.appnext.R.id.text);
        ImageView homeImg = homeView.findViewById(com.appnext.R.id.image);

        // When 1, 3 or 4 is selected, home gets its unselected drawable and the
        // tab_home_unselected tint; otherwise only the tint and text color change and the current
        // drawable stays.
        if (MainTabsFragment.tabLayout.getSelectedTabPosition() == 4 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 1 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 3) {
            homeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_tab));
            homeImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_home_unselected), android.graphics.PorterDuff.Mode.SRC_IN);
            homeText.setTextColor(context.getResources().getColor(R.color.tab_default));
        } else {
            homeImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), android.graphics.PorterDuff.Mode.SRC_IN);
            homeText.setTextColor(context.getResources().getColor(R.color.tab_default));
        }

        homeTab.setCustomView(homeView);

        //home tab code is done here

        //search tab begin here
        TabLayout.Tab searchTab = MainTabsFragment.tabLayout.getTabAt(1);
        View searchView = searchTab.getCustomView();

        TextView searchText = searchView.findViewById(com.appnext.R.id.text);
        ImageView searchImg = searchView.findViewById(com.appnext.R.id.image);

        // Both branches apply the same drawable, tint and text color, so the result does not
        // depend on the selected position.
        if (MainTabsFragment.tabLayout.getSelectedTabPosition() == 4 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 1 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 3) {
            searchImg.setImageDrawable(context.getResources().getDrawable(com.aliyun.svideo.music.R.drawable.ic_search_tab));
            searchImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            searchText.setTextColor(context.getResources().getColor(R.color.tab_default));

        } else {
            searchImg.setImageDrawable(context.getResources().getDrawable(com.aliyun.svideo.music.R.drawable.ic_search_tab));
            searchImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            searchText.setTextColor(context.getResources().getColor(R.color.tab_default));

        }

        searchTab.setCustomView(searchView);

        //search tab code is done here

        //create begin here
        TabLayout.Tab createTab = MainTabsFragment.tabLayout.getTabAt(2);
        View createView = createTab.getCustomView();

        ImageView createImg = createView.findViewById(com.appnext.R.id.image);
        // Defaults to an empty string when unset; the literal text null, in any letter case, is
        // also treated as no image.
        String profileURL = AppPrefs.prefs.getString(AppPrefs.PROFILE_IMAGE_KEY, "");

        if (!TextUtils.isEmpty(profileURL) && !profileURL.equalsIgnoreCase("null")) {
            // Picasso loads asynchronously, shows the placeholder until the image arrives, and
            // resizes it to the tab image dimens with a center crop.
            Picasso.get().load(profileURL)
                    .resize(context.getResources().getDimensionPixelOffset(R.dimen.tab_profile_image_width), context.getResources().getDimensionPixelOffset(R.dimen.tab_profile_image_height)).centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_placeholder)).into(createImg);
        } else {
            createImg.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_placeholder));
        }
        createTab.setCustomView(createView);
        //create tab code is done here

        //notification tab begin here
        TabLayout.Tab notificationTab = MainTabsFragment.tabLayout.getTabAt(3);
        View notificationView = notificationTab.getCustomView();

        TextView notificationText = notificationView.findViewById(com.appnext.R.id.text);
        ImageView notificationImg = notificationView.findViewById(com.appnext.R.id.image);

        if (MainTabsFragment.tabLayout.getSelectedTabPosition() == 4 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 1 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 3) {
            notificationImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_tab));
            notificationImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            notificationText.setTextColor(context.getResources().getColor(R.color.tab_default));
        } else {
            notificationImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_tab));
            notificationImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            notificationText.setTextColor(context.getResources().getColor(R.color.tab_default));
        }
        notificationTab.setCustomView(notificationView);

        //notification tab code is done here

        //profile tab begin here
        TabLayout.Tab profileTab = MainTabsFragment.tabLayout.getTabAt(4);
        View profileView = profileTab.getCustomView();

        TextView profileText = profileView.findViewById(com.appnext.R.id.text);
        ImageView profileImg = profileView.findViewById(com.appnext.R.id.image);

        if (MainTabsFragment.tabLayout.getSelectedTabPosition() == 4 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 1 || MainTabsFragment.tabLayout.getSelectedTabPosition() == 3) {
            profileImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab));
            profileText.setTextColor(context.getResources().getColor(R.color.tab_default));

        } else {
            profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab));
            profileImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);
            profileText.setTextColor(context.getResources().getColor(R.color.tab_default));

        }
        profileTab.setCustomView(profileView);


        // The indicator is set white whichever tab is selected.
        MainTabsFragment.tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.white));
        //profile tab code is done here



    }

    /**
     * Resets tabs 1 to 4 to grey, reloads the middle tab's profile image and switches the bar to
     * the home background; the home tab itself is not touched.
     */
    public void resetNonHomeTabs() {

        TabLayout.Tab searchTab = MainTabsFragment.tabLayout.getTabAt(1);
        View searchView = searchTab.getCustomView();

        TextView searchText = searchView.findViewById(com.appnext.R.id.text);
        ImageView searchImg = searchView.findViewById(com.appnext.R.id.image);

        searchImg.setImageDrawable(context.getResources().getDrawable(com.aliyun.svideo.music.R.drawable.ic_search_tab));
        searchImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);

        searchText.setTextColor(context.getResources().getColor(R.color.tab_default));


        searchTab.setCustomView(searchView);

        TabLayout.Tab createTab = MainTabsFragment.tabLayout.getTabAt(2);
        View createView = createTab.getCustomView();

        ImageView createImg = createView.findViewById(com.appnext.R.id.image);


        String prfURL = AppPrefs.prefs.getString(AppPrefs.PROFILE_IMAGE_KEY, "");

        if (!TextUtils.isEmpty(prfURL) && !prfURL.equalsIgnoreCase("null")) {
            Picasso.get().load(prfURL)
                    .resize(context.getResources().getDimensionPixelOffset(R.dimen.tab_profile_image_width), getResources().getDimensionPixelOffset(R.dimen.tab_profile_image_height)).centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.profile_placeholder)).into(createImg);
        } else {
            createImg.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_placeholder));
        }

        createTab.setCustomView(createView);


        TabLayout.Tab notificationTab = MainTabsFragment.tabLayout.getTabAt(3);
        View notificationView = notificationTab.getCustomView();

        TextView notificationText = notificationView.findViewById(com.appnext.R.id.text);
        ImageView notificationImg = notificationView.findViewById(com.appnext.R.id.image);

        notificationImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_tab));
        notificationImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);

        notificationText.setTextColor(context.getResources().getColor(R.color.tab_default));

        notificationTab.setCustomView(notificationView);

        TabLayout.Tab profileTab = MainTabsFragment.tabLayout.getTabAt(4);
        View profileView = profileTab.getCustomView();

        TextView profileText = profileView.findViewById(com.appnext.R.id.text);
        ImageView profileImg = profileView.findViewById(com.appnext.R.id.image);

        profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab));
        profileImg.setColorFilter(ContextCompat.getColor(context, R.color.tab_default), PorterDuff.Mode.SRC_IN);

        profileText.setTextColor(context.getResources().getColor(R.color.tab_default));

        profileTab.setCustomView(profileView);
        MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_home));

    }



    /**
     * Returns null until onActivityCreated has run.
     */
    public TabsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Selecting the tab also moves the pager through the setupWithViewPager binding and fires the
     * selection listener that repaints the tabs.
     */
    public void selectProfileTab() {
        MainTabsFragment.tabLayout.getTabAt(4).select();
    }

    /**
     * Skips the network and login checks that a tap on the notification tab goes through.
     */
    public void selectNotificationTab() {
        MainTabsFragment.tabLayout.getTabAt(3).select();
    }




    /**
     * Parses a notification payload and routes it by action_type; keys that are missing leave
     * their variables null, and a malformed string is caught as JSONException and only printed.
     */
    public void handleNotificationIntent(String message) {

        try {
            // converting the data string to json
            JSONObject mainObj = new JSONObject(message);
            String video_id = null;
            String sender_id = null;
            String receiver_id = null;
            String action_type = null;
            if (mainObj.has("video_id")) video_id = mainObj.getString("video_id");
            if (mainObj.has("senderid")) sender_id = mainObj.getString("senderid");
            if (mainObj.has("receiverid")) receiver_id = mainObj.getString("receiverid");
            if (mainObj.has("action_type")) action_type = mainObj.getString("action_type");

            // Nothing happens without action_type; an unknown action type also passes every branch
            // below without effect.
            if (action_type == null) return;

            // "message" is matched case-sensitively, while the other actions ignore case.
            if (action_type.equals("message")) {

                // new Handler() posts to the calling thread's looper; the tab switch runs 1500 ms
                // later, while the chat screen is pushed immediately below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MainTabsFragment.tabLayout.getTabAt(3).select();

                    }
                }, 1500);

                if (sender_id != null) {
                    openChat(sender_id);
                }


            } else if (action_type.equalsIgnoreCase("comment")) {
                if (video_id != null) {

                    //open the video with its comments
                    String finalVideo_id = video_id;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // getActivity() is read when the 500 ms delay ends, not when the
                            // notification is handled.
                            Intent i = new Intent(getActivity(), WatchVideos_F.class);
                            i.putExtra("video_id", finalVideo_id);
                            i.putExtra("OPEN_COMMENT_ON_WATCH_VIDEO", true);

                            startActivity(i);
                        }
                    }, 500);


                }
            } else if (action_type.equalsIgnoreCase("like")) {

                //open user video screen
                if (receiver_id != null) {
                    Bundle bundle = new Bundle();
                    // The receiver id is stored under key id, unlike the user_id key set for the
                    // profile and chat screens.
                    bundle.putString("id", receiver_id);
                    Fragment fragment = new UserVideosFragment(new BundleListener() {
                        @Override
                        public void onBundle(Bundle bundle) {
                        }
                    });
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                    ft.addToBackStack(null);
                    ft.replace(R.id.container, fragment).commit();
                }


            } else if (action_type.equalsIgnoreCase("follow") && sender_id != null) {

                // Same profile push as showUserProfile, but without its numeric check or the
                // comparison with the stored u_id.
                Fragment fragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {
                    }
                });

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_to_bottom);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", sender_id);
                fragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.container, fragment).commit();


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Pushes a chat screen for userID into the activity's container with a horizontal slide; the
     * back stack entry lets back return to the previous content.
     */
    public void openChat(String userID) {
        Fragment fragment = new ChatFragment(new BundleListener() {
            @Override
            public void onBundle(Bundle bundle) {
            }
        });
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userID);
        fragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(R.id.container, fragment).commit();


    }

    @Override
    public void onResume() {
        super.onResume();
        // from_login defaults to false; commit() writes the cleared flag synchronously, so each
        // time the flag is set the jump to the profile page happens once.
        if (AppPrefs.prefs.getBoolean("from_login", false)) {
            AppPrefs.prefs.edit().putBoolean("from_login", false).commit();
            // Moves the pager directly, then repaints by hand: resetHomeTabColors first, then the
            // light bar background and the profile tab's selected icon with black text.
            viewPager.setCurrentItem(4);
            //profile tab select
            TabLayout.Tab profileTab = MainTabsFragment.tabLayout.getTabAt(4);
            View profileView = profileTab.getCustomView();
            ImageView profileImg = profileView.findViewById(com.appnext.R.id.image);
            TextView profileText = profileView.findViewById(com.appnext.R.id.text);

resetHomeTabColors();


                    MainTabsFragment.tabLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.tab_bar_light));
                    profileImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_me_tab_selected));
                    profileImg.setColorFilter(ContextCompat.getColor(context, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                    profileText.setTextColor(context.getResources().getColor(R.color.black));

        }
    }
}
