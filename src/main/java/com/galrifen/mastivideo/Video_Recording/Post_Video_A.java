/*
 * Lets the user finish posting a recorded video: it shows a frame of the video, takes a
 * description with hashtag suggestions, a privacy choice, comment, duet and download switches, and
 * chosen interests, then either hands all of it to Upload_Service or copies the video into a
 * drafts folder. onCreate reads the intent extras, fetches the tag and interest lists over HTTP,
 * and registers UploadProgressReceiver, which turns the service's broadcasts into progress-dialog
 * updates and opens AfterUploadingActivity when the upload finishes. Posting and the interests
 * screen both pass through checkLoginAndUpload, which needs a network connection and a logged-in
 * session, and resumes through onActivityResult after login. The progress dialog, the cancel flag
 * and the interest adapter are fields shared by the click handlers, the receiver and the network
 * callbacks.
 */
package com.galrifen.mastivideo.Video_Recording;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.customDialog.ProgressUpdateDialog;
import com.aliyun.svideo.base.models.DraftVideo;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.Services.Upload_Service;

import app.core.session.AppPrefs;
import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.video.common.VideoOptionsListener;
import app.hashtag.ui.HashTag;
import app.hashtag.ui.HashTagAdapter;
import app.hashtag.ui.SelectableItemAdapter;
import d.s.b.interests.InterestsFragment;
import d.s.b.interests.InterestsResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the post screen; it serves as its own click listener, bottom-sheet listener and
 * video-options listener, though several of the video-options callbacks do nothing here.
 */
public class Post_Video_A extends BaseActivity implements VideoOptionsListener,
View.OnClickListener, BottomSheetFragment.BottomSheetOptionsListener {

    public RelativeLayout topLayout, bottomLayout;
    public ImageView thumbnail,privacy_icon;
    public TextView privacy_text,counter_text,more_interests;
    public EditText description;
    public ScrollView scrollview;
    public AppCompatImageView OptionBtn;
    /**
     * These come from intent extras in onCreate and stay null when an extra is missing; video_path
     * feeds the thumbnail, the upload intent, the draft copy and the draft record.
     */
    public String video_path, thumbnail_url, video_desc, draft_file;
    public float video_ratio;
    /**
     * Frame taken from video_path in onCreate, or null when none could be made; it is shown as the
     * preview, stored base64 in prefs, and sent as PNG bytes to the upload service.
     */
    public Bitmap bitmap;
    /**
     * Holds the position chosen in the privacy bottom sheet; updatePrivacyLabel maps it to a label
     * and icon, and openBottomSheetFragment passes it back as selected_filter.
     */
    public int privacy_type = BottomSheetFragment.ACTIVITY_TYPE_ALL_ACTIVITIES;
    public SwitchCompat comment_switch,duet_switch,download_switch;
    /**
     * Set after a successful draft copy, so another tap on the save button only shows the
     * already-saved message.
     */
    public boolean is_draft_saved = false;
    public UploadProgressReceiver uploadProgressReceiver;
    public ProgressUpdateDialog progressUpdateDialog;
    /**
     * Set by cancelUpload and reset by startUpload; while set, the receiver does not act on error
     * or completion broadcasts, though progress values are still applied.
     */
    public boolean isCanceled = false;
    /**
     * Filled by loadTags and shown in the hashtag popup.
     */
    public List<HashTag> hashTagList = new ArrayList<>();
    /**
     * Replaced either by loadInterests or by the selection returned from InterestsFragment; the
     * same list object backs the interest adapter.
     */
    public List<InterestsResponse.InterestItem> interestsList = new ArrayList<>();
    public RecyclerView interestsRecycler;

    /**
     * Stays null until a non-empty interest list arrives; startUpload reads the selected interest
     * ids from it.
     */
    public SelectableItemAdapter interestAdapter;
    /**
     * Rebuilt on each showTagPopup call, and dismissed when the scroll view moves or the
     * description changes.
     */
    public PopupWindow tagPopup;
    /**
     * Lets onBackPressed remove the interests fragment instead of leaving the screen.
     */
    public boolean isInterestsFragmentActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.aliyun.svideo.base.R.layout.activity_store_data__select_image);

        Intent intent = getIntent();
        if (intent!=null){
            video_path = getIntent().getStringExtra("video_path");
            draft_file=intent.getStringExtra("key_draft_file");
            thumbnail_url = getIntent().getStringExtra("video_thumbnail");
            // Defaults to 0 when the extra is absent.
            video_ratio = getIntent().getFloatExtra("key_param_video_ratio", 0F);
            video_desc = getIntent().getStringExtra("video_desc");
        }

        thumbnail = findViewById(com.aliyun.svideo.base.R.id.thumbnail);
        privacy_icon = findViewById(com.aliyun.svideo.base.R.id.privacy_icon);
        description = findViewById(com.aliyun.svideo.base.R.id.description);
        topLayout = findViewById(com.aliyun.svideo.base.R.id.top_layout);
        bottomLayout = findViewById(com.aliyun.svideo.base.R.id.bottom_layout);
        more_interests = findViewById(com.aliyun.svideo.base.R.id.more_interests);
        scrollview = findViewById(com.aliyun.svideo.base.R.id.scrollview);

        // The popup is placed at an absolute position that subtracts the scroll offset at the
        // moment it opens, so any scroll closes it rather than leaving it beside the wrong text.
        scrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (tagPopup != null && tagPopup.isShowing()) {
                    tagPopup.dismiss();
                }
            }
        });

        // Underlines the whole "see more" text so it reads as a link.
        SpannableString spanString = new SpannableString(getString(R.string.see_more_interests));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        more_interests.setText(spanString);

        more_interests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True routes to the interests screen rather than to uploading.
                checkLoginAndUpload(true );
            }
        });

        counter_text = findViewById(com.aliyun.svideo.base.R.id.counter_text);
        OptionBtn = findViewById(com.aliyun.svideo.base.R.id.option_btn);
        // Decodes a full-screen frame from the video file; the result is null when no frame could
        // be made, which the checks below and in startUpload allow for.
        bitmap = ThumbnailUtils.createVideoThumbnail(video_path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // The shared prefs holder may not be set yet; it is opened with the same file name that
        // draft saving writes to.
        if (AppPrefs.prefs==null){
            AppPrefs.prefs=getSharedPreferences("pref_name",Context.MODE_PRIVATE);
        }
        if(bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
            // commit writes synchronously, so the base64 thumbnail is stored under
            // uploading_video_thumb before the upload can start.
            AppPrefs.prefs.edit().putString("uploading_video_thumb",VideoApiHelper.encodeBitmapToBase64(this,bitmap)).commit();

        }

        privacy_text = findViewById(com.aliyun.svideo.base.R.id.privacy_text);
        comment_switch = findViewById(com.aliyun.svideo.base.R.id.comment_switch);
        duet_switch = findViewById(com.aliyun.svideo.base.R.id.duet_switch);
        download_switch = findViewById(com.aliyun.svideo.base.R.id.download_switch);
        comment_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // All five buttons go to onClick, which tells them apart by view id.
        findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.back_icon).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.option).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.post_btn).setOnClickListener(this);
        findViewById(com.aliyun.svideo.base.R.id.save_btn).setOnClickListener(this);

        // Drops focus from the description and hides the keyboard, so it does not pop up when the
        // screen opens.
        description.clearFocus();
        hideKeyboard();


        interestsRecycler=findViewById(com.aliyun.svideo.base.R.id.recyclerview);
        // Interest chips scroll sideways.
        interestsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));

        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit closes an open tag popup first; it reopens only when the new text ends
                // with "#".
                if (tagPopup != null && tagPopup.isShowing()) {
                    tagPopup.dismiss();
                }
                // Shows the current length against 30, for example "12/30"; appendTag uses the
                // same limit of 30.
                counter_text.setText(s.length() + "/30");

                // For example, typing "Sunset #" ends with "#" and opens the tag list under the
                // description.
                if (s.toString().endsWith("#")) {
                    showTagPopup();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limit the description to three lines
                if (description.getLineCount() > 3) {
                    // Removes the last character. The deletion fires this watcher again, so
                    // characters keep coming off the end until the text fits in three lines.
                    description.getText().delete(description.getText().length() - 1, description.getText().length());
                }
            }
        });
        // One receiver handles all three actions; it is removed in onDestroy or returnToHome, and
        // the field is nulled so it is not unregistered twice.
        uploadProgressReceiver=new UploadProgressReceiver();
        registerReceiver(uploadProgressReceiver,new IntentFilter("uploadVideo"));
        registerReceiver(uploadProgressReceiver,new IntentFilter("progressValue"));
        registerReceiver(uploadProgressReceiver,new IntentFilter("uploadVideoError"));
        VideoApiHelper.hideKeyboard(this);
        loadTags();
        loadInterests();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // returnToHome may already have unregistered and nulled the receiver.
        if (uploadProgressReceiver!=null) {
            unregisterReceiver(uploadProgressReceiver);
            uploadProgressReceiver= null;
        }
    }

    public class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is capped at 99 until the completion broadcast sets 100. For example, 100.0
            // shows as 99 and 42.7 as 42.
            if (intent!=null && intent.getAction().equalsIgnoreCase("progressValue")) {
                float progress=intent.getFloatExtra("progressValue",0.0f);
                if (progressUpdateDialog!=null) {
                    if (progress==100.0f)
                        progressUpdateDialog.setProgress(99);
                    else
                        progressUpdateDialog.setProgress((int) progress);
                }
            } else if(!isCanceled &&  intent!=null && intent.getAction().equalsIgnoreCase("uploadVideoError")) {
                // The activity closes on an upload error unless the user cancelled.
                finish();
            }
            else if(!isCanceled && intent!=null && intent.getAction().equalsIgnoreCase("uploadVideo")) {
                // Completion is acted on only once the service has stopped, so a broadcast sent
                // while queued uploads are still running is passed over.
                if (!VideoApiHelper.isServiceRunning(context, Upload_Service.class)) {

                    if (progressUpdateDialog!=null)
                        progressUpdateDialog.setProgress(100);
                    AppPrefs.showUploadSuccess(context);
                    // The 200 ms delay lets the dialog show 100 before it is dismissed; the duet
                    // and download switch states are then passed to AfterUploadingActivity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressUpdateDialog!=null)
                                progressUpdateDialog.dismissDialog();
                            Intent intent = new Intent(Post_Video_A.this, AfterUploadingActivity.class);
                            intent.putExtra("duet_enable", duet_switch.isChecked());
                            intent.putExtra("download_enable", download_switch.isChecked());
                            startActivity(intent);
                            finish();
                        }
                    }, 200);

                }
            }
            else {
                // Reached for a null intent or any other action, and also for error or completion
                // broadcasts while isCanceled is set.
                finish();
            }

        }
        }
    @Override
    public void onSaveVideoClicked() {

    }


    @Override
    public void onBottomSheetItemSelected(int type, int position) {
        // A privacy pick stores the sheet position as the privacy type. Confirming the remove
        // prompt from showRemoveConfirm goes to the main menu and closes this screen.
        if (type == BottomSheetFragment.TYPE_ACTIVITY) {
            privacy_type = position;
            updatePrivacyLabel();
        } else if (type == BottomSheetFragment.TYPE_ALERT_PROMPT && position == BottomSheetFragment.ALERT_CLICK_OKAY) {
            launchMainMenuActivity("post");
            finish();
        }
    }
    /**
     * Asks whether to discard the video; the answer returns through onBottomSheetItemSelected as
     * TYPE_ALERT_PROMPT.
     */
    public final void  showRemoveConfirm()
    {
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getSupportFragmentManager(),
                getString(R.string.confirmation),
                getString(R.string.want_to_remove_existing_video),
                getString(app.pnd.adshandler.R.string.yes),getString
                        (app.pnd.adshandler.R.string.no), R.drawable.ic_alert_icon,this);
    }


    @Override
    public void onFilterClicked(String type) {

    }

    @Override
    public void onUploadingProgress(float progress) {

    }

    @Override
    public void onDuetClicked() {

    }

    @Override
    public void onShareIconClicked(String video) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the buttons registered in onCreate.
        switch (v.getId()) {
            case com.aliyun.svideo.base.R.id.back_icon:
                onBackPressed();
                break;
            case com.aliyun.svideo.music.R.id.Goback:
                showRemoveConfirm();
                break;
            case com.aliyun.svideo.base.R.id.option:
                openBottomSheetFragment("video_settings");
                break;
            case com.aliyun.svideo.base.R.id.post_btn:
                checkLoginAndUpload( false);
                break;
            case com.aliyun.svideo.base.R.id.save_btn:
                // A second save attempt only repeats a message and does not copy the video again.
                if (is_draft_saved) {
                    AppPrefs.showMessage(this, getString(R.string.already_saved_in_drafts));
                } else {
                    Save_file_in_draft();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Opens the bottom sheet of the given type, passing the current privacy position as
     * selected_filter and this activity as the listener that receives the pick.
     */
    public final void openBottomSheetFragment(String type) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("selected_filter", privacy_type);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.setListener(this);
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Maps the three known privacy constants to a label and icon; any other value leaves the label
     * and icon unchanged.
     */
    public final void updatePrivacyLabel() {
        if (privacy_type == BottomSheetFragment.ACTIVITY_TYPE_ALL_ACTIVITIES) {
            privacy_text.setText(getString(com.aliyun.svideo.crop.R.string.public_settings));
            privacy_icon.setImageResource(com.aliyun.svideo.base.R.drawable.ic_about);
        } else if (privacy_type == BottomSheetFragment.ACTIVITY_TYPE_ALL_FOLLOWERS) {
            privacy_text.setText(getString(com.aliyun.svideo.crop.R.string.private_settings));
            privacy_icon.setImageResource(com.aliyun.svideo.base.R.drawable.ic_offline_pin_black_24dp);
        } else if (privacy_type == BottomSheetFragment.ACTIVITY_TYPE_ALL_LIKES) {
            privacy_text.setText(getString(R.string.friends_settings));
            privacy_icon.setImageResource(com.aliyun.svideo.base.R.drawable.ic_feedback_black_24dp);
        }
    }

    /**
     * Packs the video path, description, privacy label, PNG thumbnail, the three switch states and
     * the chosen interest ids into an intent for Upload_Service, then shows a progress dialog
     * whose layout depends on whether the service is already busy.
     */
    public void startUpload() {
        isCanceled=false;
        Upload_Service upload_service;
        // This instance is only passed to cancelUpload, which uses it for its class to address the
        // service.
        upload_service = new Upload_Service();
        Intent intent = new Intent(getApplicationContext(), Upload_Service.class);
        intent.putExtra("draft_file",draft_file);
        // String concatenation turns a null path into the text "null" rather than a null extra.
        intent.putExtra("uri", video_path + "");
        intent.putExtra("desc", description.getText().toString() + "");
        // The service receives the label shown on screen, not the numeric privacy_type, so the
        // value depends on the text set by updatePrivacyLabel or the layout.
        intent.putExtra("privacy_type", privacy_text.getText().toString());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 50. A video without a
        // thumbnail sends an empty array.
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        // A null bitmap leaves this as an empty byte array.
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        intent.putExtra("byteArray", byteArray);
        // The switch states are sent as the strings "true" and "false", not as booleans.
        if (comment_switch.isChecked())
            intent.putExtra("allow_comment", "true");
        else
            intent.putExtra("allow_comment", "false");

        if (duet_switch.isChecked())
            intent.putExtra("allow_duet", "true");
        else
            intent.putExtra("allow_duet", "false");

        if (download_switch.isChecked())
            intent.putExtra("allow_download", ("true"));
        else
            intent.putExtra("allow_download", "false");

        // Joins the selected interest ids with commas; for example, ids 3, 7 and 12 give "3,7,12".
        // The result is an empty string when there is no adapter or nothing is selected.
        String selectedInterests="";
        if (interestAdapter!=null && interestAdapter.getSelectedItems()!=null)
        for (int i=0;i<interestAdapter.getSelectedItems().size();i++) {
            selectedInterests+=interestAdapter.getSelectedItems().get(i).getInterestId();
            if (i<interestAdapter.getSelectedItems().size()-1)
                selectedInterests+=",";
        }
        intent.putExtra("interest",selectedInterests);


        // A new dialog is built on every call, replacing the field that the receiver updates.
        progressUpdateDialog=new ProgressUpdateDialog();
        // An idle service gets "startservice" and a dialog with a progress bar. A busy one gets
        // "addInQueue" and a dialog with a title, no bar and a notice that another video is
        // uploading.
        if (!VideoApiHelper.isServiceRunning(Post_Video_A.this,Upload_Service.class)) {
            intent.setAction("startservice");
            startService(intent);
            progressUpdateDialog.showDialog(Post_Video_A.this);
            progressUpdateDialog.setProgressbarLayoutVisibility(View.VISIBLE);
            progressUpdateDialog.setTitleVisibility(View.GONE);
            progressUpdateDialog.setProgressHeading(getString(R.string.uploading),View.VISIBLE);
            progressUpdateDialog.updateFileProgressView(getString(R.string.please_wait),View.VISIBLE);
        }else{
            intent.setAction("addInQueue");
            startService(intent);
            progressUpdateDialog.showDialog(Post_Video_A.this);
            progressUpdateDialog.setProgressbarLayoutVisibility(View.GONE);
            progressUpdateDialog.setTitleVisibility(View.VISIBLE);
            progressUpdateDialog.setTitle(getString(R.string.please_wait));
            progressUpdateDialog.setProgressHeading("",View.GONE);
            progressUpdateDialog.updateFileProgressView(getString(R.string.another_video_uploading),View.VISIBLE);
        }
        // Cancel stops the upload through the service; the home button leaves the screen.
        progressUpdateDialog.onCancelButtonClick(view -> cancelUpload(upload_service, view));
        progressUpdateDialog.onHomeScreenButtonClick(view -> returnToHome(view));

    }

    /**
     * Opens the main menu marked as coming from post_video; click_type is "post" or "draft",
     * depending on the caller.
     */
    public final void launchMainMenuActivity(String click_type) {
        Intent i = new Intent(Post_Video_A.this, MainMenuActivity.class);
        i.putExtra("type", "post_video");
        i.putExtra("click_type", click_type);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 197 and 198 are the login request codes from checkLoginAndUpload. After a successful
        // login, 197 reruns the upload path and 198 reloads interests instead of opening the
        // interests screen.
        if (requestCode == 197) {
            if (resultCode == Activity.RESULT_OK) {
                checkLoginAndUpload(false);
            }
        } else if (requestCode == 198) {
            if (resultCode == Activity.RESULT_OK) {
                loadInterests();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the interests fragment is shown, back only removes it.
        if (isInterestsFragmentActive) {
            isInterestsFragmentActive = false;
            Fragment fragment = getSupportFragmentManager().findFragmentById(app.pnd.adshandler.R.id.container);
            if (fragment instanceof InterestsFragment) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        } else {
            super.onBackPressed();
            // The main menu is reopened only when an upload dialog was created here and the
            // service has since stopped.
            if (!VideoApiHelper.isServiceRunning(Post_Video_A.this, Upload_Service.class) && progressUpdateDialog!=null){
                Intent i = new Intent(Post_Video_A.this, MainMenuActivity.class);
                startActivity(i);
            }
            finish();
            // Plays the slide-back animation for the finished screen.
            overridePendingTransition(com.aliyun.svideo.base.R.anim.slide_in_back, com.aliyun.svideo.base.R.anim.slide_out_back);
        }
    }

    /**
     * Fetches the tag list and wraps each string in "taglist" as a HashTag with "0". Tags are
     * added to the existing list without clearing it, and a parse error stops the loop, keeping
     * the tags added so far.
     */
    public final void loadTags() {
        HttpClient.postJson(this, "https://clipshare.example/API/index.php?p=taglists", null, new StringCallback() {
            @Override
            public void accept(String responseString) {
                try{
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.getJSONArray("taglist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        hashTagList.add(new HashTag(jsonArray.optString(i),"0"));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public final void loadInterests() {
        JSONObject json = new JSONObject();
        try {
            // Uses the stored user id, or "0" when none is stored.
            json.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://clipshare.example/API/index.php?p=getinterest";
        HttpClient.postJson(this, url, json, new StringCallback() {
            @Override
            public void accept(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    String code = jsonObject.optString("code");
                    // Items are read only when the response code is exactly "200". Each entry of
                    // "msg" supplies i_id, i_name and image. They replace an earlier load's items.
                    if (!TextUtils.isEmpty(code) && code.equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("msg");
                        interestsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            InterestsResponse.InterestItem item = new InterestsResponse.InterestItem();
                            item.setInterestId(obj.optString("i_id"));
                            item.setInterestName(obj.optString("i_name"));
                            item.setImageUrl(obj.optString("image"));
                            interestsList.add(item);
                        }
                    }

                    // A fresh adapter is set only when the list has items; otherwise the recycler
                    // keeps whatever adapter it had, or none.
                    if (!interestsList.isEmpty()) {
                        interestAdapter = new SelectableItemAdapter(Post_Video_A.this,interestsList);
                        interestsRecycler.setAdapter(interestAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without a connection, shows a retry dialog that reruns this same check. With a connection
     * but no login, opens Login_A using request code 198 for interests or 197 for posting, and
     * onActivityResult picks up from there. With both, opens the interests screen or starts the
     * upload.
     */
    public final void checkLoginAndUpload(boolean onInterestsClicked) {
        if (BaseUtils.isNetworkConnected(this)) {
            if (AppPrefs.prefs.getBoolean("is_login", false)) {
                if (onInterestsClicked) {
                    showInterestsFragment();
                } else
                    startUpload();
            } else {
                Intent i = new Intent(Post_Video_A.this, Login_A.class);
                i.putExtra("from_where", "post_video");
                if (onInterestsClicked)
                    startActivityForResult(i, 198);
                else
                    startActivityForResult(i, 197);
                overridePendingTransition(com.aliyun.svideo.base.R.anim.intent_anim_down_up, com.aliyun.svideo.base.R.anim.intent_anim_up_down);
            }
        } else {
            NoInternetConnectionDialog noInternetConnectionDialog=new NoInternetConnectionDialog();
            // Retry keeps the same flag, so it resumes the same action.
            noInternetConnectionDialog.setRetryClickListener(() -> retryUpload(onInterestsClicked));
            noInternetConnectionDialog.showNoInternetDialog(Post_Video_A.this);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the description's window token, only when the input method is
        // active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
        }
    }

    /**
     * Flags the cancel before telling the service, so a later error or completion broadcast for
     * this upload is not acted on; the service is reached with the "cancel_click" action.
     */
    private void cancelUpload(Upload_Service upload_service, View view){
        isCanceled=true;
        Intent intent = new Intent(getApplicationContext(), upload_service.getClass());
        intent.setAction("cancel_click");
        intent.putExtra("cancel_click","cancel_click");
        startService(intent);
        progressUpdateDialog.dismissDialog();
    }

    /**
     * Unregisters the receiver before leaving, so later upload broadcasts no longer reach this
     * finished activity.
     */
    private void returnToHome(View view){
        progressUpdateDialog.dismissDialog();
        if (uploadProgressReceiver!=null) {
            unregisterReceiver(uploadProgressReceiver);
            uploadProgressReceiver= null;
        }
        finish();
        startActivity(new Intent(Post_Video_A.this,MainMenuActivity.class));
    }
    private void retryUpload(boolean onInterestsClicked)
    {
        checkLoginAndUpload(onInterestsClicked);
    }

    /**
     * Copies the video into a Drafts folder under a random .mp4 name, appends a DraftVideo record
     * to the JSON list kept in prefs, then opens the main menu. An IOException, for example when
     * the Drafts folder cannot be written, is only printed, and neither the record nor the saved
     * flag is set.
     */
    public void Save_file_in_draft() {

        File srcFile = new File(video_path);
        File folder_file = new File(Constants.SDCardConstants.getCacheDir(this) + "/Drafts" + "/" + VideoApiHelper.generateRandomCode() + ".mp4");
        InputStream inStream = null;
        OutputStream outStream = null;
        try {

            if (srcFile.exists()) {

                inStream = new FileInputStream(srcFile);
                outStream = new FileOutputStream(folder_file);

                // Copies in 1 KB chunks; the loop ends when read returns -1 at end of file.
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {

                    outStream.write(buffer, 0, length);

                }

                inStream.close();
                outStream.close();

                // Drafts are stored as one JSON array string under draft_videos_list.
                String my_draftlist = AppPrefs.prefs.getString("draft_videos_list","");

                // With no list stored yet, a new one-item list is written.
                if(TextUtils.isEmpty(my_draftlist)){
                    DraftVideo draftVideo =createDraftVideo(folder_file.getAbsolutePath());
                    List<DraftVideo> draftVideos = new ArrayList<>();
                    draftVideos.add(draftVideo);
                    String json = new Gson().toJson(draftVideos);

                    SharedPreferences.Editor editor = getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit();
                    editor.putString("draft_videos_list", json);
                    editor.commit();
                }
                else {
                    // Otherwise the stored list is parsed and appended to. A null parse result is
                    // replaced with an empty list, so the new draft is still kept.
                    ArrayList<DraftVideo> savedDrafts = new Gson().fromJson(my_draftlist, new TypeToken<List<DraftVideo>>() {
                    }.getType());
                    DraftVideo draftVideo =createDraftVideo(folder_file.getAbsolutePath());
                    if(savedDrafts==null){
                        savedDrafts= new ArrayList<DraftVideo>();
                    }
                    savedDrafts.add(draftVideo);
                    String json = new Gson().toJson(savedDrafts);
                    SharedPreferences.Editor editor = getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit();
                    editor.putString("draft_videos_list", json);
                    editor.commit();
                }

                // The saved flag is set only after the copy and the prefs write succeed.
                is_draft_saved = true;
                AppPrefs.showMessage(this, getString(R.string.file_saved_in_draft));
                launchMainMenuActivity("draft");

            }
                else {
                    // The source video is missing, so no copy or record is made.
                    AppPrefs.showMessage(this, getString(R.string.file_failed_in_draft));
                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }
    /**
     * Builds the record for a draft: the copied path, the original path, the current description,
     * the creation time in epoch milliseconds as a string, and the stored user name, or an empty
     * string when none is stored.
     */
    public final DraftVideo createDraftVideo(String folder_file) {
        DraftVideo draftVideo = new DraftVideo();
        draftVideo.videoPath = folder_file;
        draftVideo.sourceVideoPath = video_path;
        draftVideo.description = description.getText().toString();
        draftVideo.createdTime = String.valueOf(System.currentTimeMillis());
        draftVideo.username = AppPrefs.prefs.getString("u_name", "");
        return draftVideo;
    }

    /**
     * Shows InterestsFragment over the screen and sets the flag that onBackPressed checks. The
     * chosen items come back through updateInterests.
     */
    public final void showInterestsFragment() {
        isInterestsFragmentActive = true;
        Bundle bundle=new Bundle();
        bundle.putString("from_where","upload_video");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                com.aliyun.svideo.base.R.anim.intent_anim_down_up,  // Custom enter animation
                com.aliyun.svideo.base.R.anim.intent_anim_up_down, // Custom exit animation
                com.aliyun.svideo.base.R.anim.slide_down, // Custom pop enter animation
                com.aliyun.svideo.base.R.anim.slide_up   // Custom pop exit animation
        );
        // Putting the transaction on the back stack lets the pop animations play when the fragment
        // is removed.
        fragmentTransaction.addToBackStack(null);
        InterestsFragment interestsFragment = new InterestsFragment();
        interestsFragment.setSelectionListener(items -> {
            updateInterests(items);
        });
        // Hands over the current interests so the fragment can show them as already chosen.
        interestsFragment.replaceSelectedInterests(interestsList);
        interestsFragment.setArguments(bundle);
        fragmentTransaction.replace(app.pnd.adshandler.R.id.container, interestsFragment).commit();
    }

    /**
     * Replaces the shared interest list in place, then either refreshes the existing adapter or
     * creates one if no load has set it yet.
     */
    private void updateInterests(List<InterestsResponse.InterestItem> items) {
        interestsList.clear();
        interestsList.addAll(items);
        if (interestAdapter!=null)
            interestAdapter.setItems(interestsList);
        else {
            interestAdapter = new SelectableItemAdapter(this, interestsList);
            interestsRecycler.setAdapter(interestAdapter);
        }
    }


    /**
     * Builds a new popup each time a "#" is typed, listing hashTagList; picking a tag calls
     * appendTag.
     */
    public final void showTagPopup() {
        tagPopup = null;
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(com.aliyun.svideo.base.R.layout.tag_popup_layout, null);

        RecyclerView tagRecycler = popupView.findViewById(com.aliyun.svideo.base.R.id.recyclerview);
        tagRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tagRecycler.setAdapter(new HashTagAdapter(this, hashTagList, hashTag -> appendTag(hashTag)));

        tagPopup = new PopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.alivc_common_height_group_100),
                getResources().getDimensionPixelSize(R.dimen.alivc_common_height_group_200));
        // A focusable popup takes touch and back events while it is open.
        tagPopup.setFocusable(true);
        // x is the description's left edge plus a fixed offset. y adds the thumbnail bottom, a
        // margin and the description bottom, then subtracts the current scroll, which is why
        // scrolling dismisses it.
        tagPopup.showAtLocation(description, Gravity.NO_GRAVITY,
                description.getLeft() + getResources().getDimensionPixelSize(R.dimen.alivc_common_font_16),
                thumbnail.getBottom() +
                        getResources().getDimensionPixelSize(com.aliyun.svideo.base.R.dimen.alivc_common_margin_30) +
                        description.getBottom()
                        - scrollview.getScrollY());
        tagPopup.setElevation(10);
    }

    /**
     * Closes the popup and appends the tag if the trimmed text plus the tag fits in 30 characters.
     * For example, "Sunset #" (8) with a 5-character tag gives 13, so the result is "Sunset #"
     * plus the tag and a trailing space.
     */
    private void appendTag(HashTag hashTag) {
        tagPopup.dismiss();
        String textWithTag = description.getText().toString().trim() + hashTag.getTagText();
        if (textWithTag.length() > 30) {
            AppPrefs.showMessage(this, getString(R.string.desc_error_length));
        } else {
            description.setText(description.getText().toString().trim() + hashTag.getTagText() + " ");
            // Moves the cursor to the end, after the trailing space.
            description.setSelection(description.getText().toString().length());
        }
    }
}
