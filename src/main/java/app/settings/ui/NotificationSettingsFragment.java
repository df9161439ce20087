/*
 * Lets the user view and change five notification switches (comments, likes, follows, videos,
 * trending) kept on a server. Once the view exists, loadSettings posts the user id and name from
 * AppPrefs. The reply passes through onSettingsLoaded into applySettings, which copies each
 * non-empty value into a boolean field and its switch. Save runs saveSettings, which copies the
 * switches into the fields and posts them. The boolean fields hold the last loaded or saved state,
 * and confirmDiscardChanges compares them with the switches to decide whether leaving needs a
 * prompt.
 */
package app.settings.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;

import app.core.session.AppPrefs;
import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.common.VideoApiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Baseline that confirmDiscardChanges compares the switches against. These start false and
     * stay false for any key the server leaves empty.
     */
    public boolean commentNoti;
    public boolean likeNoti;
    public boolean followNoti;
    public boolean videoNoti;
    public boolean trendingNoti;

    /**
     * These are bound in onViewCreated, so every method that touches them needs the view to exist
     * first.
     */
    public SwitchCompat commentNotiSwitch;
    public SwitchCompat likeNotiSwitch;
    public SwitchCompat followNotiSwitch;
    public SwitchCompat videoNotiSwitch;
    public SwitchCompat trendingNotiSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createAdRootView(inflater, container, R.layout.fragment_notification_settings);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both clicks land in onClick, which tells them apart by view id.
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(this);

        videoNotiSwitch = view.findViewById(R.id.videoNotiSwitch);
        likeNotiSwitch = view.findViewById(R.id.likeNotiSwitch);
        commentNotiSwitch = view.findViewById(R.id.commentNotiSwitch);
        followNotiSwitch = view.findViewById(R.id.followNotiSwitch);
        trendingNotiSwitch = view.findViewById(R.id.trendingNotiSwitch);

        // Runs last so the switch fields are already bound when the reply reaches applySettings.
        loadSettings();
    }

    public final void loadSettings() {
        VideoApiHelper.showLoadingDialog(getActivity(), false, false);
        JSONObject json = new JSONObject();
        String username = AppPrefs.prefs.getString("u_name", "");
        try {
            // Missing prefs fall back to "0" for the id and an empty name, and the request is
            // still sent. A JSONException is only logged, and whatever was put so far is posted.
            json.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            json.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(getActivity(), "https://clipshare.example/API/index.php?p=getNotisettings", json, this::onSettingsLoaded);
    }

    /**
     * The loading dialog is dismissed before parsing, so it closes even when the reply is
     * malformed.
     */
    private void onSettingsLoaded(String response) {
        VideoApiHelper.dismissLoadingDialog();
        applySettings(response);
    }

    private void onSettingsSaved(String response) {
        VideoApiHelper.dismissLoadingDialog();
        String code = "";
        try {
            // A reply that is not JSON leaves code empty, which leads to the error toast.
            code = new JSONObject(response).optString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a "200" answer means the server stored the settings.
        AppPrefs.showToast(getActivity(), getString(code.equals("200") ? R.string.setting_saved : R.string.something_went_wrong_try_again));
    }

    /**
     * Only a "200" code is handled, and the values come from the first element of the "msg" array.
     * A missing array, an empty array or bad JSON throws; the exception is only logged, and fields
     * and switches stay as they were.
     */
    public void applySettings(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.optString("code");
            if (code.equals("200")) {
                JSONArray jsonArray = obj.getJSONArray("msg");
                JSONObject parse_data = jsonArray.getJSONObject(0);

                // An absent or empty key skips both the field and the switch. Otherwise
                // Boolean.parseBoolean maps "true" in any case to true and any other text to
                // false, e.g. "TRUE" checks the switch and "1" unchecks it.
                if (!TextUtils.isEmpty(parse_data.optString("comment_noti"))) {
                    commentNoti = Boolean.parseBoolean(parse_data.optString("comment_noti"));
                    commentNotiSwitch.setChecked(commentNoti);
                }
                if (!TextUtils.isEmpty(parse_data.optString("like_noti"))) {
                    likeNoti = Boolean.parseBoolean(parse_data.optString("like_noti"));
                    likeNotiSwitch.setChecked(likeNoti);
                }
                if (!TextUtils.isEmpty(parse_data.optString("follow_noti"))) {
                    followNoti = Boolean.parseBoolean(parse_data.optString("follow_noti"));
                    followNotiSwitch.setChecked(followNoti);
                }
                if (!TextUtils.isEmpty(parse_data.optString("video_noti"))) {
                    videoNoti = Boolean.parseBoolean(parse_data.optString("video_noti"));
                    videoNotiSwitch.setChecked(videoNoti);
                }
                if (!TextUtils.isEmpty(parse_data.optString("trending_noti"))) {
                    trendingNoti = Boolean.parseBoolean(parse_data.optString("trending_noti"));
                    trendingNotiSwitch.setChecked(trendingNoti);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are copied from the switches before the request goes out, so after Save
     * confirmDiscardChanges reports no changes, whatever onSettingsSaved later receives.
     */
    public final void saveSettings() {
        VideoApiHelper.showLoadingDialog(getActivity(), false, false);
        JSONObject json = new JSONObject();
        String username = AppPrefs.prefs.getString("u_name", "");
        try {
            videoNoti = videoNotiSwitch.isChecked();
            followNoti = followNotiSwitch.isChecked();
            likeNoti = likeNotiSwitch.isChecked();
            commentNoti = commentNotiSwitch.isChecked();
            trendingNoti = trendingNotiSwitch.isChecked();
            json.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            json.put("username", username);
            // Values are sent as the strings "true" or "false", the same form applySettings
            // parses.
            json.put("comment_noti", String.valueOf(commentNoti));
            json.put("like_noti", String.valueOf(likeNoti));
            json.put("follow_noti", String.valueOf(followNoti));
            json.put("video_noti", String.valueOf(videoNoti));
            json.put("trending_noti", String.valueOf(trendingNoti));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(getActivity(), "https://clipshare.example/API/index.php?p=editNotification", json, this::onSettingsSaved);
    }

    /**
     * Returns true when every switch matches its field, so leaving can go ahead. Otherwise it
     * shows the discard prompt and returns false, and leaving then depends on the sheet's answer.
     */
    public boolean confirmDiscardChanges() {
        boolean hasChanges = (commentNoti != commentNotiSwitch.isChecked() ||
                likeNoti != likeNotiSwitch.isChecked() ||
                followNoti != followNotiSwitch.isChecked() ||
                trendingNoti != trendingNotiSwitch.isChecked() ||
                videoNoti != videoNotiSwitch.isChecked());
        if (!hasChanges) return true;

        BottomSheetFragment.showAlertPromptBottomSheetFragment(
                getChildFragmentManager(),
                getString(R.string.confirmation),
                getString(R.string.settings_changes_discard),
                getString(R.string.discard),
                getString(R.string.cancel),
                R.drawable.ic_alert_icon,
                new BottomSheetFragment.BottomSheetOptionsListener() {
                    // Only onBottomSheetItemSelected acts here; the other callbacks are left
                    // empty.
                    @Override
                    public void onDuetClicked() {
                    }

                    @Override
                    public void onFilterClicked(String filter) {
                    }

                    @Override
                    public void onSaveVideoClicked() {
                    }

                    @Override
                    public void onShareIconClicked(String medium) {
                    }

                    @Override
                    public void onBottomSheetItemSelected(int adapterPos, int itemId) {
                        // Discard chosen: accept the current switch states and leave
                        if (adapterPos == 5 && itemId == 10) {
                            commentNoti = commentNotiSwitch.isChecked();
                            likeNoti = likeNotiSwitch.isChecked();
                            followNoti = followNotiSwitch.isChecked();
                            videoNoti = videoNotiSwitch.isChecked();
                            trendingNoti = trendingNotiSwitch.isChecked();
                            getActivity().onBackPressed();
                        }
                    }
                });
        return false;
    }

    @Override
    public void onClick(View v) {
        // Save only sends the request, while the back button leaves directly through the
        // activity's back handling.
        if (v.getId() == R.id.btnSave) {
            saveSettings();
        } else if (v.getId() == com.aliyun.svideo.music.R.id.Goback) {
            getActivity().onBackPressed();
        }
    }
}
