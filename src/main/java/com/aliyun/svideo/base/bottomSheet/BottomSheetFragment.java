/*
 * Shows one bottom-sheet dialog whose layout and behaviour depend on the "type" string in its
 * arguments. The types cover speed or timer pickers, activity or privacy filters, share and
 * more-options grids, a sort filter, and alert or permission prompts. onCreateView binds every
 * view, then initRecyclerItem shows the sections for that type, fills the item list and sets the
 * column count, and initRecyclerViewOnType builds the grid from those, so the two must run in that
 * order. Choices reach the host through BottomSheetOptionsListener: rows, Apply and Cancel go
 * through onClick, grid taps through the adapter callback, and a cancel through onCancel. The
 * static show helpers build the bundle, attach the listener and show the sheet, while the
 * permission kind is also kept in a static field that onClick reads back.
 */
package com.aliyun.svideo.base.bottomSheet;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the Apply and Cancel texts, the five picker rows and the four
 * activity rows, and onClick tells them apart by comparing view identity.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "BottomSheetFragment";

    /**
     * Read from the "type" argument in onCreateView and compared ignoring case both there and in
     * onClick, so one string picks the layout and also the codes that Apply and Cancel report.
     */
    private String type;

    /**
     * The grid for the share, more, more_my_videos and music_filter types. Every other type hides
     * it, but it still gets a layout manager and adapter.
     */
    private RecyclerView recyler_view;
    private ImageView img_close, img_title_icon;
    private TextView txtTitle, txtApply;
    /**
     * Set only through setListener. Every call site checks it for null, so a sheet without one
     * still opens and closes but reports nothing.
     */
    private BottomSheetOptionsListener mListener;

    /**
     * Type strings that the static helpers put into the bundle. They match the literal names
     * tested in initRecyclerItem and onClick.
     */
    public static final String BOTTOM_SHEET_TYPE_ALERT_PROMPT = "alert_prompt";
    public static final String BOTTOM_SHEET_TYPE_ALERT_PROMPT_FOR_PERMISSION = "alert_prompt_for_permission";
    public static final String BOTTOM_SHEET_TYPE_VIDEO_PUBLISH_CANCEL = "video_publish_cancel";
    /**
     * Permission kinds passed as per_type. They decide which permission rows stay visible and
     * which code Apply reports. ALL_PER hides no row.
     */
    public static final String ALL_PER = "All_Perm_for_create_video";
    public static final String ONLY_STORAGE = "Only_Storage";
    public static final String ONLY_CAM = "ONLY_CAM";
    public static final String ONLY_CAM_MIN = "ONLY_CAM_MIN";
    public static final String ONLY_MIC = "Only_Mic";
    /**
     * Static, so every instance shares it and it holds the per_type of the most recently built
     * permission sheet. onClick reads this field, not the sheet's own arguments.
     */
    public static String PermissionType;

    /**
     * Sent as extraType with TYPE_SPEED. They also pick which of the five picker rows is
     * highlighted, in the order 03x, 05x, 1x, 2x, 3x, in both speed and timer mode.
     */
    public static final int SPEED_CONTROL_03X = 1;
    public static final int SPEED_CONTROL_05X = 2;
    public static final int SPEED_CONTROL_1X = 3;
    public static final int SPEED_CONTROL_2X = 4;
    public static final int SPEED_CONTROL_3X = 5;

    /**
     * Sent as extraType with TYPE_TIMER. onClick ties each one to a picker row; for example,
     * tapping the 2x row in timer mode stores TIMER_12S = 12000.
     */
    public static final int TIMER_3S = 3000;
    public static final int TIMER_6S = 6000;
    public static final int TIMER_10S = 10000;
    public static final int TIMER_12S = 12000;
    public static final int TIMER_15S = 15000;

    /**
     * Result codes passed as extraType. Their values overlap other groups, for example 10 is also
     * ACTIVITY_TYPE_ALL_ACTIVITIES, so a listener must branch on the type argument first.
     */
    public static final int ALERT_CLICK_OKAY = 10;
    public static final int ALERT_CLICK_CANCEL = 11;
    public static final int ALERT_CLICK_CHOOSE_FROM_GALLERY = 12;
    public static final int ALERT_CLICK_BOTTOM_SHEET_DISMISS = 13;
    public static final int ONLY_STORAGE_PER = 14;
    public static final int ONLY_MIC_PER = 15;
    public static final int ONLY_CAMERA_PER = 16;
    public static final int ALL_PER_FOR_VIDEO = 17;
    public static final int ONLY_CAMERA_MIC_PER = 18;


    /**
     * First argument of onBottomSheetItemSelected, naming the kind of sheet or action that
     * produced a result. TYPE_VIDEO_ACTION_NOTINTERSTED (71) is used the same way for the
     * not-interested item.
     */
    public static final int TYPE_TIMER = 1;
    public static final int TYPE_SPEED = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_VIDEO_ACTION = 4;
    public static final int TYPE_ALERT_PROMPT = 5;
    public static final int TYPE_VIDEO_ACTION_MORE = 6;
    public static final int TYPE_ALERT_PROMPT_FOR_PER = 7;
    public static final int VIDEO_ACTION_CLICKED_REPORT = 100;
    public static final int TYPE_VIDEO_ACTION_NOTINTERSTED = 71;
    public static final int VIDEO_ACTION_CLICKED_SHARE = 110;
    public static final int VIDEO_ACTION_CLICKED_NOTINTERSTED = 171;

    /**
     * Section containers whose visibility each initRecyclerItem branch sets. The three per_* rows
     * are only hidden, never re-shown, by the permission branch.
     */
    private LinearLayout layout_speed, layout_activity;
    private LinearLayout linearLayout_storage, linearLayout_camera, layout_mic, layout_alert_text, layout_permission_all;

    /**
     * One of the SPEED_CONTROL values, naming the highlighted picker row. In timer mode it still
     * drives the highlight while selectedTimer carries the value that is reported.
     */
    private int selectedSpeed;


    /**
     * Picker row views bound in onCreateView. Timer mode relabels the text views with second
     * values but keeps these rows and their click handling.
     */
    private ImageView img_1_speed_selected_indicator, img_03_speed_selected_indicator, img_05_speed_selected_indicator, img_2x_speed_selected_indicator, img_3x_speed_selected_indicator;

    private TextView txt_03_speed, txt_05_speed, txt_1_speed, txt_2x_speed, txt_3x_speed;

    private LinearLayout layout_1x_speed, layout_03x_speed, layout_05x_speed, layout_2x_speed, layout_3x_speed;

    private LinearLayout layout_all_activities, layout_all_followers, layout_all_likes, layout_all_comments;

    private ImageView img_all_activities, img_all_followers, img_all_likes, img_all_comments;

    private TextView txt_all_activities, txt_all_followers, txt_all_likes, txt_all_comments;

    private TextView txt_alert, txt_cancel;

    /**
     * The timer sheet starts it at TIMER_3S, the row it shows as selected. Row clicks in onClick
     * change it.
     */
    private int selectedTimer;

    private String downloadedVideoUri = null;

    /**
     * Column count for the grid. Types that do not fill the list leave it at 5; list types set it
     * to their item count so all items sit in one row. It also decides whether the divider is
     * added.
     */
    private int gridSpanSize = 5;

    public Context context;

    /**
     * Rebuilt empty on each initRecyclerItem call and handed to the adapter. It stays empty for
     * every type that does not use the grid.
     */
    public List<BottomSheetItem> bottomSheetItemList;

    public String action;
    // list of app specific activities' target actions
    public static String ACTION_WHATSAPP = "whatsapp";

    public static String ACTION_FACEBOOK = "facebook";

    public static String ACTION_MESSENGER = "Messenger";

    public static String ACTION_INSTAGRAM = "Instagram";

    public static String ACTION_SMS = "sms";

    public static String ACTION_OTHER = "other";

    /**
     * Sent as extraType with TYPE_ACTIVITY and passed to changeActivityUILayout to pick the
     * highlighted row. The selected_filter argument uses the same values.
     */
    public static int ACTIVITY_TYPE_ALL_ACTIVITIES = 10;

    public static int ACTIVITY_TYPE_ALL_FOLLOWERS = 11;

    public static int ACTIVITY_TYPE_ALL_LIKES = 12;

    public static int ACTIVITY_TYPE_ALL_COMMENTS = 13;

    /**
     * Host callbacks. Each call comes from a click or cancel handler, so it runs on the UI thread.
     */
    public interface BottomSheetOptionsListener {

        /**
         * type is one of the TYPE_ constants or TYPE_VIDEO_ACTION_NOTINTERSTED. The meaning of
         * extraType depends on type: a timer value, a speed index, an ALERT_CLICK or permission
         * code, or a string resource id for privacy and delete.
         */
        void onBottomSheetItemSelected(int type, int extraType);

        /**
         * Receives the tapped item's display text, for example the localized ascending or
         * descending label, rather than a constant.
         */
        void onFilterClicked(String filterType);

        /**
         * Receives the tapped item's display text. It is also the fallback for any grid item whose
         * label matches no other branch.
         */
        void onShareIconClicked(String shareAction);

        /**
         * Called with no arguments for the save-video item, just before the sheet is dismissed.
         */
        void onSaveVideoClicked();

        void onDuetClicked();

    }

    /**
     * Call this before show so that the first choice can be reported; the static helpers do. The
     * listener is not stored in the arguments.
     */
    public void setListener(BottomSheetOptionsListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // setStyle has to run before the dialog is created, which happens after onCreate, so the
        // custom sheet theme applies to this dialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.alivc_bottom_sheet_fragment, container, false);

        // The sheet needs an arguments bundle, and the static helpers always set one. A null or
        // empty type matches no branch in initRecyclerItem, which leaves the layout's own default
        // visibility.
        type = this.getArguments().getString("type");

        recyler_view = view.findViewById(R.id.recyler_view);

        // toolbar close button and title views
        img_close = view.findViewById(R.id.img_close);
        img_title_icon = view.findViewById(R.id.img_title_icon);
        txtTitle = view.findViewById(R.id.txt_share_to);
        txtApply = view.findViewById(R.id.txt_apply);
        layout_speed = view.findViewById(R.id.layout_speed);
        // layout_alert_text holds the message for the alert types. The permission prompt hides it
        // and shows layout_activity_permissions instead.
        layout_alert_text = view.findViewById(R.id.layout_alert_text);
        layout_permission_all = view.findViewById(R.id.layout_activity_permissions);
        linearLayout_storage = view.findViewById(R.id.layout_per_storage);
        linearLayout_camera = view.findViewById(R.id.layout_per_camera);
        layout_mic= view.findViewById(R.id.layout_per_mic);

        txt_cancel = view.findViewById(R.id.txt_cancel);


        txt_alert = view.findViewById(R.id.txt_alert);
        // Both texts route through onClick, where the result depends on type and, for permissions,
        // on PermissionType.
        txtApply.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);


        txt_03_speed = view.findViewById(R.id.txt_03_speed);
        txt_05_speed = view.findViewById(R.id.txt_05_speed);
        txt_1_speed = view.findViewById(R.id.txt_1_speed);
        txt_2x_speed = view.findViewById(R.id.txt_2x_speed);
        txt_3x_speed = view.findViewById(R.id.txt_3x_speed);

        img_03_speed_selected_indicator = view.findViewById(R.id.img_03_speed_selected_indicator);
        img_05_speed_selected_indicator = view.findViewById(R.id.img_05_speed_selected_indicator);
        img_1_speed_selected_indicator = view.findViewById(R.id.img_1_speed_selected_indicator);
        img_2x_speed_selected_indicator = view.findViewById(R.id.img_2x_speed_selected_indicator);
        img_3x_speed_selected_indicator = view.findViewById(R.id.img_3x_speed_selected_indicator);

        layout_03x_speed = view.findViewById(R.id.layout_03x_speed);
        layout_05x_speed = view.findViewById(R.id.layout_05x_speed);
        layout_1x_speed = view.findViewById(R.id.layout_1x_speed);
        layout_2x_speed = view.findViewById(R.id.layout_2x_speed);
        layout_3x_speed = view.findViewById(R.id.layout_3x_speed);

        // In timer mode these same five rows carry second labels, so each listener serves both the
        // speed and the timer picker.
        layout_03x_speed.setOnClickListener(this);
        layout_05x_speed.setOnClickListener(this);
        layout_1x_speed.setOnClickListener(this);
        layout_2x_speed.setOnClickListener(this);
        layout_3x_speed.setOnClickListener(this);

        layout_activity = view.findViewById(R.id.layout_activity);

        layout_all_activities = view.findViewById(R.id.layout_all_activities);
        layout_all_followers = view.findViewById(R.id.layout_all_followers);
        layout_all_likes = view.findViewById(R.id.layout_all_likes);
        layout_all_comments = view.findViewById(R.id.layout_all_comments);

        img_all_activities = view.findViewById(R.id.img_all_activities);
        img_all_followers = view.findViewById(R.id.img_all_followers);
        img_all_likes = view.findViewById(R.id.img_all_likes);
        img_all_comments = view.findViewById(R.id.img_all_comments);

        txt_all_activities = view.findViewById(R.id.txt_all_activities);
        txt_all_followers = view.findViewById(R.id.txt_all_followers);
        txt_all_likes = view.findViewById(R.id.txt_all_likes);
        txt_all_comments = view.findViewById(R.id.txt_all_comments);

        // Activity rows report and dismiss at once. The activity and privacy filters have no Apply
        // step.
        layout_all_activities.setOnClickListener(this);
        layout_all_followers.setOnClickListener(this);
        layout_all_likes.setOnClickListener(this);
        layout_all_comments.setOnClickListener(this);


        //call init recycler view
        initRecyclerItem();

        //call recycle view init
        initRecyclerViewOnType();

        // The close icon cancels the sheet, so the listener receives ALERT_CLICK_CANCEL from
        // onCancel.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        return view;
    }

    /**
     * Each branch sets the visibility of every section itself, so a new section view must be
     * hidden in each branch. Grid types fill bottomSheetItemList and set gridSpanSize; the rest
     * leave the list empty and the count at 5.
     */
    private void initRecyclerItem() {
        bottomSheetItemList = new ArrayList<>();

        if (!TextUtils.isEmpty(type)) {

            // Type names are compared ignoring case, so "Speed" and "speed" take this same branch.
            if (type.equalsIgnoreCase("speed")) {
                txtTitle.setText(getString(R.string.speed));
                img_title_icon.setVisibility(View.VISIBLE);
                layout_speed.setVisibility(View.VISIBLE);
                txtApply.setVisibility(View.VISIBLE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);
                // The speed picker opens with the 1x row highlighted, so Apply without a tap
                // reports TYPE_SPEED with SPEED_CONTROL_1X (3).
                selectedSpeed = SPEED_CONTROL_1X;

                manageSpeedControlViewColors();

            } else if (type.equalsIgnoreCase("all_activities")) {
                txtTitle.setText(getString(R.string.all_activity));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.VISIBLE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                // getInt returns 0 when selected_filter is absent. Since 0 equals no ACTIVITY_TYPE
                // constant, no row is highlighted.
                int selectedFilter = this.getArguments().getInt("selected_filter");
                changeActivityUILayout(selectedFilter);

            }else if (type.equalsIgnoreCase("video_settings")) {
                txtTitle.setText(getString(R.string.video_privacy));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.VISIBLE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                // Privacy mode reuses the first two activity rows as public and private and hides
                // the other two. Taps still report ACTIVITY_TYPE_ALL_ACTIVITIES (10) for public
                // and ACTIVITY_TYPE_ALL_FOLLOWERS (11) for private.
                txt_all_activities.setText(getString(R.string.public_settings));
                img_all_activities.setImageResource(R.drawable.ic_video_settings_public);

                txt_all_followers.setText(getString(R.string.private_settings));
                img_all_followers.setImageResource(R.drawable.ic_video_settings_private);

                layout_all_likes.setVisibility(View.GONE);
                layout_all_comments.setVisibility(View.GONE);

                int selectedFilter = this.getArguments().getInt("selected_filter");
                changeActivityUILayout(selectedFilter);

            }else if (type.equalsIgnoreCase("share")) {
                txtTitle.setText(getString(R.string.share_to));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.VISIBLE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                // Four items give gridSpanSize 4: one row of four and no divider, which needs a
                // count of 5.
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_whatsapp_logo, (getString(R.string.Whatsapp))));
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_facebook_logo, (getString(R.string.Facebook))));
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_instagram_logo, (getString(R.string.instagram_logo))));
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_more_logo, (getString(R.string.alivc_editor_dialog_mv_more))));

                gridSpanSize = bottomSheetItemList.size();

            }else if (type.equalsIgnoreCase("more")) {
                // Both flags are strings here, unlike the booleans used by more_my_videos.
                String allow_download = this.getArguments().getString("allow_download");
                String allow_duet = this.getArguments().getString("allow_duet");
                txtTitle.setText(getString(R.string.more_options));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.VISIBLE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_share_bottom_sheet, (getString(R.string.share))));
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_not_interested, (getString(R.string.not_interested))));
                // An item shows when its flag is missing, empty or "true" ignoring case; any other
                // value, such as "false", hides it. Example: allow_download null and allow_duet
                // "false" give share, not interested and save, so three columns.
                if(TextUtils.isEmpty(allow_download) || allow_download.equalsIgnoreCase("true")) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_download, (getString(R.string.save_video))));
                }
                if(TextUtils.isEmpty(allow_duet) || allow_duet.equalsIgnoreCase("true")) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_duet, (getString(R.string.duet_video))));
                }
                // Share and not interested are always present, so this type yields two to four
                // columns.
                gridSpanSize = bottomSheetItemList.size();

            } else if (type.equalsIgnoreCase("more_my_videos")) {
                String allow_download = this.getArguments().getString("allow_download");
                String allow_duet = this.getArguments().getString("allow_duet");
                // getBoolean yields false for a missing key. showShareBottomSheet does not put
                // these keys, so a more_my_videos sheet built by it shows neither privacy nor
                // delete.
                boolean allow_delete = this.getArguments().getBoolean("allow_delete");
                boolean allow_privacy = this.getArguments().getBoolean("allow_privacy");
                txtTitle.setText(getString(R.string.more_options));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.VISIBLE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                if(allow_privacy) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_video_privacay, (getString(R.string.video_privacy))));
                }
                if(allow_delete) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_delete_more_options, (getString(R.string.delete))));
                }
                if(TextUtils.isEmpty(allow_download) || allow_download.equalsIgnoreCase("true")) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_download, (getString(R.string.save_video))));
                }
                if(TextUtils.isEmpty(allow_duet) || allow_duet.equalsIgnoreCase("true")) {
                    bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_duet, (getString(R.string.duet_video))));
                }

                // This can be 0 when all four items are hidden, and initRecyclerViewOnType then
                // raises it to 1.
                gridSpanSize = bottomSheetItemList.size();

            } else if (type.equalsIgnoreCase("music_filter")) {
                txtTitle.setText(getString(R.string.filter));
                img_title_icon.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.GONE);
                recyler_view.setVisibility(View.VISIBLE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);

                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_filter_ascending, (getString(R.string.ascending))));
                bottomSheetItemList.add(new BottomSheetItem(R.drawable.ic_filter_descending, (getString(R.string.descending))));

                // Set to the two items added just above, so ascending and descending share one
                // row.
                gridSpanSize = 2;


            }  else if (type.equalsIgnoreCase("timer")) {
                txtTitle.setText(getString(R.string.Timer));
                img_title_icon.setVisibility(View.VISIBLE);
                // Timer mode reuses the speed picker and only relabels its five rows with second
                // values.
                img_title_icon.setImageResource(R.drawable.ic_timer_prompt);
                layout_speed.setVisibility(View.VISIBLE);
                txt_03_speed.setText(getString(R.string.s_3));
                txt_05_speed.setText(getString(R.string.s_6));
                txt_1_speed.setText(getString(R.string.s_10));
                txt_2x_speed.setText(getString(R.string.s_12));
                txt_3x_speed.setText(getString(R.string.s_15));
                txtApply.setVisibility(View.VISIBLE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);
                // The first row (labelled 3s) is highlighted and selected, so Apply without a tap
                // reports TIMER_3S.
                selectedSpeed = SPEED_CONTROL_03X;
                selectedTimer = TIMER_3S;

                manageSpeedControlViewColors();

            } else if (type.equalsIgnoreCase("alert_prompt") || type.equalsIgnoreCase("video_publish_cancel")) {

                // Both alert kinds share this layout. They differ only in the codes that Apply and
                // Cancel report in onClick.
                String title = this.getArguments().getString("alert_title");
                String text = this.getArguments().getString("alert_text");
                String btnOkText = this.getArguments().getString("alert_btn_ok");
                String btnCancelText = this.getArguments().getString("alert_btn_cancel");
                int alert_icon = this.getArguments().getInt("alert_icon");

                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.VISIBLE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.VISIBLE);
                layout_permission_all.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.VISIBLE);

                // Texts come straight from the arguments. A missing key gives null, which a
                // TextView shows as empty.
                txtTitle.setText(title);
                txt_alert.setText(text);
                txtApply.setText(btnOkText);
                txt_cancel.setText(btnCancelText);

                // An icon resource id of 0 means no icon and hides the title icon.
                if (alert_icon != 0) {
                    img_title_icon.setImageResource(alert_icon);
                } else {
                    img_title_icon.setVisibility(View.GONE);
                }

            }else if(type.equalsIgnoreCase("alert_prompt_for_permission")){

                String title = this.getArguments().getString("alert_title");
                // showAlertPromptBottomSheetFragmentForPermis puts no alert_text, and this branch
                // hides the alert text section.
                String Per_type = this.getArguments().getString("per_type");
                String text = this.getArguments().getString("alert_text");
                String btnOkText = this.getArguments().getString("alert_btn_ok");
                String btnCancelText = this.getArguments().getString("alert_btn_cancel");
                int alert_icon = this.getArguments().getInt("alert_icon");
                layout_speed.setVisibility(View.GONE);
                txtApply.setVisibility(View.VISIBLE);
                recyler_view.setVisibility(View.GONE);
                layout_activity.setVisibility(View.GONE);
                layout_alert_text.setVisibility(View.GONE);

                // Rows start from the layout's own visibility and only the unneeded ones are
                // hidden. ONLY_CAM_MIN keeps camera and mic; ALL_PER or any other value keeps all
                // three. These comparisons require per_type to be non-null.
                if(Per_type.equalsIgnoreCase(ONLY_STORAGE)){
                    linearLayout_camera.setVisibility(View.GONE);
                    layout_mic.setVisibility(View.GONE);
                }else if(Per_type.equalsIgnoreCase(ONLY_MIC)){
                    linearLayout_storage.setVisibility(View.GONE);
                    linearLayout_camera.setVisibility(View.GONE);
                }else if(Per_type.equalsIgnoreCase(ONLY_CAM)){
                    linearLayout_storage.setVisibility(View.GONE);
                    layout_mic.setVisibility(View.GONE);
                }else if(Per_type.equalsIgnoreCase(ONLY_CAM_MIN)) {
                    linearLayout_storage.setVisibility(View.GONE);
                }
                // Written to the shared static field that onClick reads for Apply and Cancel.
                PermissionType = Per_type;
                layout_permission_all.setVisibility(View.VISIBLE);
                txt_cancel.setVisibility(View.VISIBLE);

                txtTitle.setText(title);
                txtApply.setText(btnOkText);
               txt_cancel.setText(btnCancelText);

                if (alert_icon != 0) {
                    img_title_icon.setImageResource(alert_icon);
                } else {
                    img_title_icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs for every type, including those whose grid is hidden. It must follow initRecyclerItem,
     * whose gridSpanSize and list it reads.
     */
    private void initRecyclerViewOnType() {

        // GridLayoutManager throws for a span count below 1, so an empty more_my_videos list would
        // fail here without this step.
        if (gridSpanSize == 0) {
            gridSpanSize = 1;
        }

        // The span count equals the item count, so a vertical grid places each list on exactly one
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridSpanSize, LinearLayoutManager.VERTICAL, false);
        recyler_view.setLayoutManager(layoutManager);
        BottomSheetAdapter adapter = new BottomSheetAdapter(getActivity(), bottomSheetItemList, new BottomSheetAdapter.OnBottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(int position, BottomSheetItem bottomSheetItem) {

                // Taps are routed by comparing the item's display text with localized strings, so
                // list labels and these checks must use the same resources. A label that matches
                // none of them falls to the last branch and goes to onShareIconClicked, as the
                // share sheet's more item does.
                if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.Whatsapp)) || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.wa_status)) || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.messenger))
                 || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.Facebook)) || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.sms)) || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.instagram_logo))) {
                    if (mListener != null) {
                        mListener.onShareIconClicked(bottomSheetItem.getItemName());
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.report))) {
                    if (mListener != null) {
                        mListener.onBottomSheetItemSelected(TYPE_VIDEO_ACTION_MORE, VIDEO_ACTION_CLICKED_REPORT);
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.share))) {
                    if (mListener != null) {
                        mListener.onBottomSheetItemSelected(TYPE_VIDEO_ACTION_MORE, VIDEO_ACTION_CLICKED_SHARE);
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.not_interested))) {
                    if (mListener != null) {
                        mListener.onBottomSheetItemSelected(TYPE_VIDEO_ACTION_NOTINTERSTED, VIDEO_ACTION_CLICKED_NOTINTERSTED);
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.save_video))) {
                    if (mListener != null) {
                        mListener.onSaveVideoClicked();
                    }
                    dismiss();
                }  else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.duet_video))) {
                    if (mListener != null) {
                        mListener.onDuetClicked();
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.favourites))) {
                    // favourites has no action and keeps the sheet open
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.ascending))
                        || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.descending))
                        || bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.size))) {
                    if (mListener != null) {
                        mListener.onFilterClicked(bottomSheetItem.getItemName());
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.video_privacy))) {
                    if (mListener != null) {
                        // Passes the string resource id itself as extraType, so the host compares
                        // it against R.string.video_privacy or R.string.delete.
                        mListener.onBottomSheetItemSelected(TYPE_VIDEO_ACTION, R.string.video_privacy);
                    }
                    dismiss();
                } else if (bottomSheetItem.getItemName().equalsIgnoreCase(getString(R.string.delete))) {
                    if (mListener != null) {
                        mListener.onBottomSheetItemSelected(TYPE_VIDEO_ACTION, R.string.delete);
                    }
                    dismiss();
                }else {
                    if (mListener != null) {
                        mListener.onShareIconClicked(bottomSheetItem.getItemName());
                    }
                    dismiss();
                }
            }
        });
        // The adapter gets the list that initRecyclerItem just built, which is empty for non-grid
        // types.
        recyler_view.setAdapter(adapter);

        // Only sheets that leave gridSpanSize at its default 5 get the divider. List types build
        // at most four items, so their count never reaches 5.
        if (gridSpanSize == 5) {
            DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
            Drawable divider = getResources().getDrawable(R.drawable.divider);
            itemDecor.setDrawable(divider);
            recyler_view.addItemDecoration(itemDecor);
        }
    }

    /**
     * Resets every picker row to the unselected text colour and hides all indicators, then marks
     * the row matching selectedSpeed. A value outside 1 to 5 leaves no row marked.
     */
    private void manageSpeedControlViewColors() {
        txt_3x_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_c4));
        txt_2x_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_c4));
        txt_1_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_c4));
        txt_05_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_c4));
        txt_03_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_c4));

        img_03_speed_selected_indicator.setVisibility(View.GONE);
        img_05_speed_selected_indicator.setVisibility(View.GONE);
        img_1_speed_selected_indicator.setVisibility(View.GONE);
        img_2x_speed_selected_indicator.setVisibility(View.GONE);
        img_3x_speed_selected_indicator.setVisibility(View.GONE);

        switch (selectedSpeed) {
            case SPEED_CONTROL_03X:
                txt_03_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
                img_03_speed_selected_indicator.setVisibility(View.VISIBLE);
                break;
            case SPEED_CONTROL_05X:
                txt_05_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
                img_05_speed_selected_indicator.setVisibility(View.VISIBLE);
                break;
            case SPEED_CONTROL_1X:
                txt_1_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
                img_1_speed_selected_indicator.setVisibility(View.VISIBLE);
                break;
            case SPEED_CONTROL_2X:
                txt_2x_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
                img_2x_speed_selected_indicator.setVisibility(View.VISIBLE);
                break;
            case SPEED_CONTROL_3X:
                txt_3x_speed.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
                img_3x_speed_selected_indicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds an alert_prompt sheet. Apply reports ALERT_CLICK_OKAY; Cancel reports
     * ALERT_CLICK_CHOOSE_FROM_GALLERY when btnCancelText equals the choose_from_gallery string,
     * and ALERT_CLICK_CANCEL otherwise.
     */
    public static void showAlertPromptBottomSheetFragment(FragmentManager fragmentManager,
                                                          String title, String text,
                                                          String btnOkText, String btnCancelText,
                                                          int alertIcon, BottomSheetOptionsListener listener) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", BOTTOM_SHEET_TYPE_ALERT_PROMPT);
        bundle.putString("alert_title", title);
        bundle.putString("alert_text", text);
        bundle.putString("alert_btn_ok", btnOkText);
        bundle.putString("alert_btn_cancel", btnCancelText);
        bundle.putInt("alert_icon", alertIcon);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.setListener(listener);
        // getTag() on a fragment not yet added is null, so the sheet is shown with a null tag.
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    /**
     * Apply then reports TYPE_ALERT_PROMPT_FOR_PER with the code for Per_type; for example,
     * ONLY_MIC gives ONLY_MIC_PER (15).
     */
    public static void showAlertPromptBottomSheetFragmentForPermis(FragmentManager fragmentManager,
                                                                    String title,String Per_type,
                                                          String btnOkText, String btnCancelText,
                                                          int alertIcon, BottomSheetOptionsListener listener) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", BOTTOM_SHEET_TYPE_ALERT_PROMPT_FOR_PERMISSION);
        bundle.putString("alert_title", title);
        bundle.putString("per_type", Per_type);
        bundle.putString("alert_btn_ok", btnOkText);
        bundle.putString("alert_btn_cancel", btnCancelText);
        bundle.putInt("alert_icon", alertIcon);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.setListener(listener);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    /**
     * Uses the same bundle keys as the alert prompt but the video_publish_cancel type, whose Apply
     * reports ALERT_CLICK_CANCEL and whose cancel text reports ALERT_CLICK_OKAY.
     */
    public static void showAlertPromptVideoPublishCancel(FragmentManager fragmentManager,
                                                         String title, String text,
                                                         String btnOkText, String btnCancelText,
                                                         int alertIcon, BottomSheetOptionsListener listener) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", BOTTOM_SHEET_TYPE_VIDEO_PUBLISH_CANCEL);
        bundle.putString("alert_title", title);
        bundle.putString("alert_text", text);
        bundle.putString("alert_btn_ok", btnOkText);
        bundle.putString("alert_btn_cancel", btnCancelText);
        bundle.putInt("alert_icon", alertIcon);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.setListener(listener);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    /**
     * Used for the grid types. The two flags stay strings and initRecyclerItem reads them, where
     * null, empty or "true" shows the item.
     */
    public static void showShareBottomSheet(FragmentManager fragmentManager, String type, String allow_duet, String allow_download, BottomSheetOptionsListener listener) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("allow_duet", allow_duet);
        bundle.putString("allow_download", allow_download);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.setListener(listener);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    /**
     * This runs for every dismissal: the close icon, Apply, Cancel, an item tap or an activity
     * row. It reports nothing: a choice is reported by onClick or the item listener, and a cancel
     * by onCancel.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * A cancel (back press, a tap outside the sheet or the close icon) reports
     * TYPE_ALERT_PROMPT / ALERT_CLICK_CANCEL once.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Apply, Cancel, rows and item taps close through dismiss(), which does not cancel the
        // dialog. They never reach this callback, so a choice is not also reported as a cancel.
        if (mListener != null) {
            mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_CANCEL);
        }
    }

    @Override
    public void onClick(View v) {
        // Picker rows only update the selection and keep the sheet open; the value is reported on
        // Apply. Each row sets both selectedSpeed and selectedTimer, and the sheet type decides
        // which of the two is sent.
        if (v == layout_03x_speed) {
            selectedSpeed = SPEED_CONTROL_03X;
            selectedTimer = TIMER_3S;
            manageSpeedControlViewColors();
        } else if (v == layout_05x_speed) {
            selectedSpeed = SPEED_CONTROL_05X;
            selectedTimer = TIMER_6S;
            manageSpeedControlViewColors();
        } else if (v == layout_1x_speed) {
            selectedSpeed = SPEED_CONTROL_1X;
            selectedTimer = TIMER_10S;
            manageSpeedControlViewColors();
        } else if (v == layout_2x_speed) {
            selectedSpeed = SPEED_CONTROL_2X;
            selectedTimer = TIMER_12S;
            manageSpeedControlViewColors();
        } else if (v == layout_3x_speed) {
            selectedSpeed = SPEED_CONTROL_3X;
            selectedTimer = TIMER_15S;
            manageSpeedControlViewColors();
        } else if (v == txtApply) {
            // The sheet is dismissed before the choice is reported. A sheet recreated by the
            // system has no listener, so it only closes.
            dismiss();
            // type is checked in order: timer, alert_prompt, video_publish_cancel, permission. Of
            // the types that show Apply only speed is left, and it falls to TYPE_SPEED with
            // selectedSpeed.
            if (mListener != null && type.equalsIgnoreCase("timer")) {
                mListener.onBottomSheetItemSelected(TYPE_TIMER, selectedTimer);
            } else if (mListener != null && type.equalsIgnoreCase("alert_prompt")) {
                mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_OKAY);
            } else if (mListener != null && type.equalsIgnoreCase("video_publish_cancel")) {
                // For this type the button codes are the reverse of alert_prompt: Apply reports
                // ALERT_CLICK_CANCEL here, and the cancel text reports ALERT_CLICK_OKAY below.
                mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_CANCEL);
            } else if (mListener != null && type.equalsIgnoreCase("alert_prompt_for_permission")) {
                // Reads the shared static PermissionType. A per_type outside the five constants
                // reports nothing and the sheet only closes.
                if (PermissionType.equalsIgnoreCase(ONLY_STORAGE)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ONLY_STORAGE_PER);
                } else if (PermissionType.equalsIgnoreCase(ALL_PER)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ALL_PER_FOR_VIDEO);
                }else if (PermissionType.equalsIgnoreCase(ONLY_CAM_MIN)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ONLY_CAMERA_MIC_PER);
                }else if (PermissionType.equalsIgnoreCase(ONLY_MIC)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ONLY_MIC_PER);
                }else if (PermissionType.equalsIgnoreCase(ONLY_CAM)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ONLY_CAMERA_PER);
                }
            } else if (mListener != null) {
                mListener.onBottomSheetItemSelected(TYPE_SPEED, selectedSpeed);
            }
        } else if (v == layout_all_activities) {
            // The row is highlighted and the listener hears the choice before the sheet closes.
            changeActivityUILayout(ACTIVITY_TYPE_ALL_ACTIVITIES);

            if(mListener != null){
                mListener.onBottomSheetItemSelected(TYPE_ACTIVITY, ACTIVITY_TYPE_ALL_ACTIVITIES);
            }
            dismiss();
        } else if (v == layout_all_followers) {
            changeActivityUILayout(ACTIVITY_TYPE_ALL_FOLLOWERS);

            if(mListener != null){
                mListener.onBottomSheetItemSelected(TYPE_ACTIVITY, ACTIVITY_TYPE_ALL_FOLLOWERS);
            }
            dismiss();
        } else if (v == layout_all_likes) {
            changeActivityUILayout(ACTIVITY_TYPE_ALL_LIKES);

            if(mListener != null){
                mListener.onBottomSheetItemSelected(TYPE_ACTIVITY, ACTIVITY_TYPE_ALL_LIKES);
            }
            dismiss();
        } else if (v == layout_all_comments) {
            changeActivityUILayout(ACTIVITY_TYPE_ALL_COMMENTS);

            if(mListener != null){
                mListener.onBottomSheetItemSelected(TYPE_ACTIVITY, ACTIVITY_TYPE_ALL_COMMENTS);
            }
            dismiss();
        } else if (v == txt_cancel) {

            if (mListener != null && type.equalsIgnoreCase("alert_prompt")) {
                // Compares the button's shown label with the localized choose_from_gallery string.
                // A caller turns Cancel into a gallery option just by passing that string as
                // btnCancelText.
                if (txt_cancel.getText().toString().equals(getString(R.string.choose_from_gallery))) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_CHOOSE_FROM_GALLERY);
                } else {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_CANCEL);
                }
            }else if(mListener != null && type.equalsIgnoreCase("alert_prompt_for_permission")){
                // Only a storage-only prompt reports the cancel button here. Other permission
                // types just dismiss.
                if (PermissionType.equalsIgnoreCase(ONLY_STORAGE)) {
                    mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT_FOR_PER, ALERT_CLICK_CANCEL);
                }
            } else if (mListener != null && type.equalsIgnoreCase("video_publish_cancel")) {
                mListener.onBottomSheetItemSelected(TYPE_ALERT_PROMPT, ALERT_CLICK_OKAY);
            }
            // Dismisses for every alert kind, whether or not a code was reported.
            dismiss();
        }
    }

    /**
     * Tints every row's icon with color_c4 and its text with black_22, then gives the selected row
     * color_19 for both. An unknown value, such as the 0 from a missing selected_filter, leaves
     * every row in the reset colours.
     */
    private void changeActivityUILayout(int selectedType) {
        //reset the colors for all
        img_all_activities.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_c4));
        img_all_followers.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_c4));
        img_all_likes.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_c4));
        img_all_comments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_c4));

        txt_all_activities.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
        txt_all_followers.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
        txt_all_likes.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
        txt_all_comments.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));


        if(selectedType == ACTIVITY_TYPE_ALL_ACTIVITIES){
            img_all_activities.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_19));
            txt_all_activities.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_19));
        }else if(selectedType == ACTIVITY_TYPE_ALL_FOLLOWERS){
            img_all_followers.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_19));
            txt_all_followers.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_19));
        }else if(selectedType == ACTIVITY_TYPE_ALL_LIKES){
            img_all_likes.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_19));
            txt_all_likes.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_19));
        }else if(selectedType == ACTIVITY_TYPE_ALL_COMMENTS){
            img_all_comments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_19));
            txt_all_comments.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_19));
        }
    }
}
