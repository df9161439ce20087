/*
 * Edits one video's privacy level and its comment, duet and download permissions, for a
 * Home_Get_Set passed in the arguments under "selected_item". onCreateView binds the views, wires
 * the clicks and calls loadPermissions, which sets the switches and the highlighted option from
 * the video and records them as the initial state. The three option clicks set privacyType and
 * recolour the options. Save runs savePermissions, which records the state, writes it into the
 * video and posts it, then leaves when the reply arrives. confirmDiscard compares the initial
 * fields with the current ones, and onDetach hands the video to the listener.
 */
package app.settings.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.galrifen.mastivideo.Home.Home_Get_Set;

import app.core.session.AppPrefs;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.VideoApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPrivacyFragment extends Fragment {

    /**
     * Shared with the caller: savePermissions writes the new values into this same object, and
     * onDetach passes it back.
     */
    public Home_Get_Set video;
    public View rootView;
    public TextView publicOption;
    public TextView privateOption;
    public SwitchCompat commentsSwitch;
    public SwitchCompat duetSwitch;
    public SwitchCompat downloadSwitch;
    public TextView saveButton;
    public TextView friendsOption;
    /**
     * Always null or one of the three instances below, which is why updatePrivacyColors can
     * compare with ==.
     */
    public String privacyType;
    public String publicPrivacy = "public";
    public String privatePrivacy = "private";
    public String friendsPrivacy = "friends";

    /**
     * Baseline for confirmDiscard; loadPermissions sets it and captureState refreshes it.
     */
    public String initialPrivacyType;
    public boolean initialAllowComments;
    public boolean initialAllowDuet;
    public boolean initialAllowDownload;

    /**
     * Only the one-argument constructor sets this; with the no-argument constructor onDetach
     * reports nothing.
     */
    public BundleListener listener;

    public VideoPrivacyFragment() {
    }

    public VideoPrivacyFragment(BundleListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_privacy, container, false);

        if (getArguments() != null) {
            // Later steps read video without a null check, so the arguments must carry this key.
            video = (Home_Get_Set) getArguments().getSerializable("selected_item");
        }

        publicOption = rootView.findViewById(R.id.publicOption);
        privateOption = rootView.findViewById(R.id.privateOption);
        friendsOption = rootView.findViewById(R.id.friendsOption);
        commentsSwitch = rootView.findViewById(R.id.commentsSwitch);
        duetSwitch = rootView.findViewById(R.id.duetSwitch);
        downloadSwitch = rootView.findViewById(R.id.downloadSwitch);
        saveButton = rootView.findViewById(R.id.btnSave);

        rootView.findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(this::onBackClicked);
        publicOption.setOnClickListener(this::onPublicClicked);
        privateOption.setOnClickListener(this::onPrivateClicked);
        friendsOption.setOnClickListener(this::onFriendsClicked);
        saveButton.setOnClickListener(this::onSaveClicked);

        // Runs after the switches and options are bound, because it sets them.
        loadPermissions();
        return rootView;
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onPublicClicked(View view) {
        privacyType = publicPrivacy;
        updatePrivacyColors();
    }

    private void onPrivateClicked(View view) {
        privacyType = privatePrivacy;
        updatePrivacyColors();
    }

    private void onFriendsClicked(View view) {
        privacyType = friendsPrivacy;
        updatePrivacyColors();
    }

    private void onSaveClicked(View view) {
        savePermissions();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The result goes out under "selectedvideoItem", a different key from the one read in
        // onCreateView.
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedvideoItem", video);
            listener.onBundle(bundle);
        }
    }

    public final void updatePrivacyColors() {
        // This is a reference comparison, so a string with equal text that is not one of the three
        // fields matches no branch and changes no colour.
        if (privacyType == publicPrivacy) {
            publicOption.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_19));
            privateOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            friendsOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            // Text and compound drawables are coloured together, so the chosen option gets blue_19
            // and the other two get black_22.
            tintDrawables(publicOption, R.color.blue_19);
            tintDrawables(privateOption, com.aliyun.svideo.crop.R.color.black_22);
            tintDrawables(friendsOption, com.aliyun.svideo.crop.R.color.black_22);
        } else if (privacyType == privatePrivacy) {
            publicOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            privateOption.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_19));
            friendsOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            tintDrawables(publicOption, com.aliyun.svideo.crop.R.color.black_22);
            tintDrawables(privateOption, R.color.blue_19);
            tintDrawables(friendsOption, com.aliyun.svideo.crop.R.color.black_22);
        } else if (privacyType == friendsPrivacy) {
            publicOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            privateOption.setTextColor(ContextCompat.getColor(getActivity(), com.aliyun.svideo.crop.R.color.black_22));
            friendsOption.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_19));
            tintDrawables(publicOption, com.aliyun.svideo.crop.R.color.black_22);
            tintDrawables(privateOption, com.aliyun.svideo.crop.R.color.black_22);
            tintDrawables(friendsOption, R.color.blue_19);
        }
    }

    public final void tintDrawables(TextView textView, int resColor) {
        // getCompoundDrawables returns the four sides of the TextView; sides with no drawable are
        // null and skipped. SRC_IN keeps each icon's shape and replaces its colour.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        ContextCompat.getColor(textView.getContext(), resColor), PorterDuff.Mode.SRC_IN);
                drawable.setColorFilter(filter);
            }
        }
    }

    public final void loadPermissions() {
        // The initial flags start false, so each permission turns on when the video value is empty
        // or "true" in any case, and off otherwise. For example, "" or "TRUE" turns it on, and
        // "false" or "1" turns it off.
        if (TextUtils.isEmpty(video.allow_download) || video.allow_download.equalsIgnoreCase("true")) {
            initialAllowDownload = true;
        }
        downloadSwitch.setChecked(initialAllowDownload);

        if (TextUtils.isEmpty(video.allow_duet) || video.allow_duet.equalsIgnoreCase("true")) {
            initialAllowDuet = true;
        }
        duetSwitch.setChecked(initialAllowDuet);

        if (TextUtils.isEmpty(video.allow_comments) || video.allow_comments.equalsIgnoreCase("true")) {
            initialAllowComments = true;
        }
        commentsSwitch.setChecked(initialAllowComments);

        // Only "public", "private" and "friends" are matched. Any other text leaves privacyType
        // and initialPrivacyType null, so no option is highlighted and the two still compare as
        // unchanged.
        if (!TextUtils.isEmpty(video.privacy_type)) {
            if (video.privacy_type.equalsIgnoreCase(publicPrivacy)) {
                privacyType = publicPrivacy;
                initialPrivacyType = privacyType;
                updatePrivacyColors();
            } else if (video.privacy_type.equalsIgnoreCase(privatePrivacy)) {
                privacyType = privatePrivacy;
                initialPrivacyType = privacyType;
                updatePrivacyColors();
            } else if (video.privacy_type.equalsIgnoreCase(friendsPrivacy)) {
                privacyType = friendsPrivacy;
                initialPrivacyType = privacyType;
                updatePrivacyColors();
            }
        }
    }

    /**
     * Makes the current on-screen state the new baseline, so confirmDiscard then reports no
     * changes.
     */
    public final void captureState() {
        initialAllowComments = commentsSwitch.isChecked();
        initialAllowDownload = downloadSwitch.isChecked();
        initialAllowDuet = duetSwitch.isChecked();
        initialPrivacyType = privacyType;
    }

    public boolean confirmDiscard() {
        try {
            // Privacy counts as unchanged when both values are null or they match ignoring case.
            // Choosing an option after an empty or unmatched load, where the initial value is
            // null, counts as a change.
            boolean noChanges = (initialAllowComments == commentsSwitch.isChecked() &&
                    initialAllowDuet == duetSwitch.isChecked() &&
                    initialAllowDownload == downloadSwitch.isChecked()) &&
                    ((privacyType == null && initialPrivacyType == null) ||
                            (privacyType != null && privacyType.equalsIgnoreCase(initialPrivacyType)));
            if (noChanges) return true;

            // The prompt is shown only when something differs, and the false return tells the
            // caller not to leave yet.
            BottomSheetFragment.showAlertPromptBottomSheetFragment(
                    getChildFragmentManager(),
                    getString(R.string.confirmation),
                    getString(R.string.settings_changes_discard),
                    getString(R.string.discard),
                    getString(R.string.cancel),
                    R.drawable.ic_alert_icon,
                    new BottomSheetFragment.BottomSheetOptionsListener() {
                        @Override
                        public void onDuetClicked() { }

                        @Override
                        public void onFilterClicked(String filter) { }

                        @Override
                        public void onSaveVideoClicked() { }

                        @Override
                        public void onShareIconClicked(String medium) { }

                        @Override
                        public void onBottomSheetItemSelected(int adapterPos, int itemId) {
                            // Discard chosen: accept the current state and leave
                            if (adapterPos == 5 && itemId == 10) {
                                captureState();
                                getActivity().onBackPressed();
                            }
                        }
                    });
            return false;
        } catch (Exception ignored) {
        }
        // Any failure lets the caller go back
        return true;
    }

    public final void savePermissions() {
        // Recorded before the request is sent, so confirmDiscard reports no changes from here on,
        // whatever the reply.
        captureState();
        // Values are written into the shared video as "true" or "false" strings, the same form
        // loadPermissions reads back.
        video.allow_download = String.valueOf(downloadSwitch.isChecked());
        video.allow_duet = String.valueOf(duetSwitch.isChecked());
        video.allow_comments = String.valueOf(commentsSwitch.isChecked());
        // This may be null when no option was ever chosen; org.json's put then removes the key
        // instead of storing it.
        video.privacy_type = privacyType;

        VideoApiHelper.showLoadingDialog(getActivity(), false, false);
        JSONObject json = new JSONObject();
        String username = AppPrefs.prefs.getString("u_name", "");
        try {
            json.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            json.put("username", username);
            json.put("video_id", video.video_id);
            json.put("privacy_type", video.privacy_type);
            json.put("allow_comments", video.allow_comments);
            json.put("allow_duet", video.allow_duet);
            json.put("allow_download", video.allow_download);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(getActivity(), "https://clipshare.example/API/index.php?p=editVideopermission", json, this::onSaveResponse);
    }

    private void onSaveResponse(String response) {
        VideoApiHelper.dismissLoadingDialog();
        // The reply is not inspected: the dialog closes and the screen leaves on any answer.
        getActivity().onBackPressed();
    }
}
