/*
 * Shows one user's private videos in a three-column grid and lets the profile owner select and
 * delete them. loadVideos posts the signed-in id and the profile id. parseVideos then refills the
 * shared videos list in place, switches the empty-state views and reports the count to the
 * ActionListener. A tap plays a video, or toggles it while a selection ActionMode is open; a long
 * press starts selection only on one's own profile. Deletion goes through a bottom-sheet
 * confirmation, then one request per selected video, with a reload after the last reply;
 * "newVideo" broadcasts, visibility changes and onResume also reload.
 */
package app.userprofile.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.prefrence.MediaPreferences;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import app.core.session.AppPrefs;
import app.util.DateUtils;
import app.profile.ActionListener;
import app.profile.SelectableVideoAdapter;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.feature.editor.config.EditConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVideosFragment extends Fragment {

    /**
     * The same list object is given to every adapter built here, so parseVideos clears and refills
     * it rather than replacing it. It stays null until onCreateView runs.
     */
    public ArrayList<Home_Get_Set> videos;
    /**
     * isLoading is set by loadVideos and cleared when the reply arrives; onResume checks it so it
     * does not start a second request while one is pending. isVisibleToUser mirrors
     * setUserVisibleHint.
     */
    public Boolean isVisibleToUser = false, isLoading = false;
    public View rootView;
    /**
     * Static, so all instances share it. It is written only when the parsed list is non-empty, so
     * an empty reload leaves the previous value.
     */
    public static int videoCount;
    public String userId;
    public SelectableVideoAdapter adapter;
    public RecyclerView recyclerView;
    public RelativeLayout emptyLayout;
    public MediaPreferences preferences;
    public TextView recordButton, messageText, titleText;
    public ActionMode actionMode;
    public SelectionCallback selectionCallback;

    /**
     * Per-batch counters, both reset to zero at the start of deleteSelectedVideos.
     */
    public int deleteTotal = 0, deletedCount = 0;
    public ActionListener listener;


    /**
     * Defaults to true, so an instance made through the empty constructor shows the signed-in
     * user's videos. userId is read only when this is false.
     */
    public boolean isMyProfile = true;
    public Context context;

    public UserVideosFragment() {
    }

    @SuppressLint("ValidFragment")
    public UserVideosFragment(boolean isMyProfile, String userId, ActionListener listener) {
        this.isMyProfile = isMyProfile;
        this.userId = userId;
        this.listener = listener;
    }

    public final void loadVideos() {
        // Cleared in the reply callback.
        isLoading = true;

        JSONObject datapost = new JSONObject();
        try {
            // my_fb_id is always the stored u_id, defaulting to an empty string. fb_id picks whose
            // videos are listed: the same id on one's own profile, otherwise userId.
            datapost.put("my_fb_id", AppPrefs.prefs.getString("u_id", ""));
            if (isMyProfile) {
                datapost.put("fb_id", AppPrefs.prefs.getString("u_id", ""));
            } else {
                datapost.put("fb_id", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postJson(context, "https://backend.example/API/index.php?p=showMyAllVideos", datapost, (StringCallback) response -> {
            isLoading = false;
            parseVideos(response);
        });
    }

    /**
     * Passes the whole current list and the tapped index, so the watch screen opens on that video
     * within the same set; position indexes videos.
     */
    public final void playVideo(int position) {
        DateUtils.logAnalyticsEvent(getActivity(), "UserVideos", 0, "UserVideos");
        Intent i = new Intent(getActivity(), WatchVideos_F.class);
        // The ArrayList goes in as a Serializable extra, so every Home_Get_Set in it must
        // serialize.
        i.putExtra("arraylist", videos);
        i.putExtra("position", position);
        i.putExtra("is_my_profile", isMyProfile);
        startActivity(i);
    }


    public void parseVideos(String response) {
        // Cleared before parsing, so the list ends empty if the code is not "200" or a
        // JSONException is thrown.
        videos.clear();
        try {

            JSONObject obj = new JSONObject(response);
            // For any other code, the views, preferences and listener are left untouched.
            if (obj.optString("code").equals("200")) {

                JSONArray main_msg = obj.getJSONArray("msg");
                // Only the first element of msg is read; it carries both user_info and
                // private_video.
                JSONObject data = main_msg.getJSONObject(0);

                JSONObject userObj = data.optJSONObject("user_info");
                JSONArray videoArray = data.getJSONArray("private_video");

                // An array that serializes exactly as [0] counts as having no private videos, and
                // the preference flag is written either way. On another user's profile the flag is
                // set but nothing is added. For example, 4 private videos on someone else's
                // profile give setPrivatVideo(true), an empty list, the other-user empty text and
                // a count of 0 to the listener.
                if (!videoArray.toString().equals("[0]")) {
                    preferences.setPrivatVideo(true);
                    if (isMyProfile) {
                        for (int i = 0; i < videoArray.length(); i++) {
                            Home_Get_Set video = parseVideo(videoArray.optJSONObject(i));
                            // Each video takes the author's names, picture and verified flag from
                            // the shared user_info object, and privacy_type is fixed to "private".
                            video.first_name = userObj.optString("first_name");
                            video.last_name = userObj.optString("last_name");
                            video.profile_pic = userObj.optString("profile_pic");
                            video.verified = userObj.optString("verified");
                            video.privacy_type = "private";
                            videos.add(video);
                        }
                    }
                } else {
                    preferences.setPrivatVideo(false);
                }

                if (videos == null || videos.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Only the owner's empty state shows the record button, which starts the
                    // recorder.
                    if (isMyProfile) {
                        recordButton.setVisibility(View.VISIBLE);
                        titleText.setText(context.getResources().getString(R.string.my_videos));
                        messageText.setText(context.getResources().getString(R.string.no_private_videos_uploaded));
                    } else {
                        recordButton.setVisibility(View.GONE);
                        titleText.setText(context.getResources().getString(R.string.videos));
                        messageText.setText(context.getResources().getString(R.string.user_not_uploaded_any_videos));
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    videoCount = videos.size();

                }
                // Called on every "200" reply, including with 0, so the listener's count follows
                // each reload.
                if (listener != null) {
                    listener.onPrivateVideoCount(videos.size());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(com.aliyun.svideo.base.R.layout.user_videos_fragment, container, false);

        // loadVideos and parseVideos read context and the views set here, so they only work after
        // onCreateView has run.
        context = getContext();
        recyclerView = rootView.findViewById(com.aliyun.svideo.base.R.id.recycler_view);
        context = getContext();

        preferences = new MediaPreferences(getActivity());

        recyclerView = rootView.findViewById(com.aliyun.svideo.base.R.id.recycler_view);
        recordButton = rootView.findViewById(com.aliyun.svideo.base.R.id.record_button);
        messageText = rootView.findViewById(com.aliyun.svideo.base.R.id.text);
        titleText = rootView.findViewById(com.aliyun.svideo.base.R.id.title);

        GridLayoutManager lLayout = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setHasFixedSize(true);

        videos = new ArrayList<>();
        // The first lambda handles taps and the second long presses; both index into the list
        // passed here.
        adapter = new SelectableVideoAdapter(context, videos, (position, model, view) -> {
            if (actionMode == null) {
                playVideo(position);
            } else {
                toggleSelection(position);
            }
        }, (position, model, view) -> {
            if (isMyProfile) {
                toggleSelection(position);
            }
        });

        recyclerView.setAdapter(adapter);
        emptyLayout = rootView.findViewById(com.aliyun.svideo.base.R.id.empty_layout);

        // Loads immediately, then listens for "newVideo" broadcasts. The receiver is unregistered
        // in onDestroyView, so a recreated view registers only its own.
        loadVideos();
        // Registered on the host activity, and unregistered from the same activity in
        // onDestroyView.
        receiver = new NewVideoReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("newVideo"));

        recordButton.setOnClickListener(v -> startRecording());
        return rootView;
    }

    public NewVideoReceiver receiver;

    /**
     * Clears needsRefresh before reloading, so the following onResume does not reload a second
     * time for the same event.
     */
    public class NewVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPrefs.needsRefresh = false;
            loadVideos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            // Nulled so a second onDestroyView call does not unregister twice.
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible fragment reloads on every resume. Otherwise it reloads only when the shared
        // needsRefresh flag is set, and clears the flag first so that one request consumes it.
        // Both branches skip while a request is pending.
        if (rootView != null && isVisibleToUser && !isLoading) {
            loadVideos();
        } else if (rootView != null && AppPrefs.needsRefresh && !isLoading) {
            AppPrefs.needsRefresh = false;
            loadVideos();
        }
    }

    /**
     * Expects count, sound and sound.audio_path to be JSON objects. optJSONObject returns null for
     * anything else, and the following reads dereference the result directly.
     */
    public final Home_Get_Set parseVideo(JSONObject vidObj) {
        Home_Get_Set video = new Home_Get_Set();
        JSONObject jsonObject_count = vidObj.optJSONObject("count");
        video.like_count = jsonObject_count.optString("like_count");
        video.video_comment_count = jsonObject_count.optString("video_comment_count");
        video.view_count = jsonObject_count.optString("view");


        JSONObject sound = vidObj.optJSONObject("sound");

        video.sound_id = sound.optString("id");
        video.sound_name = sound.optString("sound_name");
        video.sound_pic = sound.optString("thum");
        video.sound_desc = sound.optString("description");
        video.sound_section = sound.optString("section");
        // Every parsed video starts unselected, so a reload drops any earlier selection.
        video.isSelect = false;

        JSONObject path = sound.optJSONObject("audio_path");

        video.sound_url_mp3 = path.optString("mp3");
        video.sound_url_acc = path.optString("acc");


        video.video_id = vidObj.optString("id");
        video.liked = vidObj.optString("liked");
        video.gif = vidObj.optString("gif");
        video.video_url = vidObj.optString("video");

        video.thum = vidObj.optString("thum");
        video.created_date = vidObj.optString("created");

        video.allow_comments = vidObj.optString("allow_comments");
        video.allow_duet = vidObj.optString("allow_duet");
        video.allow_download = vidObj.optString("allow_download");
        video.video_description = vidObj.optString("description");
        return video;
    }


    /**
     * Reads the adapter back from the RecyclerView, so it acts on whichever adapter is current
     * after a delete replaces it. The first selection opens the ActionMode. Dropping to zero
     * selected finishes it, and onDestroyActionMode then nulls actionMode.
     */
    public final void toggleSelection(int position) {
        SelectableVideoAdapter adapter = (SelectableVideoAdapter) recyclerView.getAdapter();
        adapter.toggleSelected(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null) {
            selectionCallback = new SelectionCallback(this);
            actionMode = getActivity().startActionMode(selectionCallback);
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode.finish();
        }


        if (actionMode != null) {
            // The custom title view was set in onCreateActionMode; with two items selected it
            // reads "Selected :2".
            TextView textView = actionMode.getCustomView().findViewById(com.appnext.R.id.action_bar_title);
            textView.setText("Selected :" + String.valueOf(adapter.getSelectedCount()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (rootView != null && isVisibleToUser) {
            loadVideos();
        }
    }

    public class SelectionCallback implements ActionMode.Callback {

        /**
         * Uses this explicit reference, not the enclosing instance, for the fragment's adapter,
         * actionMode and confirmation prompt.
         */
        public UserVideosFragment fragment;
        public boolean selecting = false;

        public SelectionCallback(UserVideosFragment fragment) {
            this.fragment = fragment;
            selecting = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(com.aliyun.svideo.base.R.menu.menu_action_bar, menu);
            View custom_view = getLayoutInflater().inflate(com.aliyun.svideo.base.R.layout.custom_action_bar, null);
            mode.setCustomView(custom_view);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item opens the delete confirmation; the mode stays open until
            // deleteSelectedVideos finishes it.
            fragment.showDeleteConfirmation();

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((SelectableVideoAdapter) fragment.recyclerView.getAdapter()).clearSelection();
            // With actionMode null, taps go back to playing videos, and the next selection opens a
            // new mode.
            fragment.actionMode = null;
        }

    }

    /**
     * Sends one delete request per selected video. deleteTotal counts requests and deletedCount
     * counts completions. Completions are counted only in onSuccess; onFailure shows a toast and
     * takes the failed request off deleteTotal, so the last reply still runs the reload.
     */
    public void deleteSelectedVideos() {
        // The loading dialog is dismissed only in the branch that runs after the last counted
        // completion.
        VideoApiHelper.showLoadingDialog(context, false, false);
        deletedCount = 0;
        deleteTotal = 0;
        for (int i = 0; i < videos.size(); i++) {
            // The selection flags are read here, before actionMode.finish() below clears them
            // through onDestroyActionMode.
            if (videos.get(i).isSelect) {
                deleteTotal++;
                Home_Get_Set videoModel = videos.get(i);
                VideoApiHelper.deleteVideo(getActivity(), videoModel.video_id, new ResultListener() {
                    @Override
                    public void onListLoaded(ArrayList data) {
                    }

                    @Override
                    public void onFailure(String response) {
                        Toast.makeText(context, "" + response, Toast.LENGTH_SHORT).show();
                        // onSuccess counts it back, so deletedCount still counts deleted videos only.
                        deleteTotal--;
                        // For example, with 3 selected and the second failing, deleteTotal drops
                        // to 2 and deletedCount goes 1, 0, 1, then 2 on the third reply, which
                        // runs the reload. If the only selected video fails, both end at 0, and
                        // the reload runs without the toast.
                        deletedCount--;
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The reload, dialog dismissal and listener callback run once, when the
                        // last counted completion arrives. For example, with 3 selected they run
                        // on the third onSuccess.
                        deletedCount++;
                        // Reload once every selected video has been deleted
                        if (deleteTotal == deletedCount) {

                            loadVideos();
                            // The new adapter wraps the same videos list with the same tap and
                            // long-press behaviour as in onCreateView.
                            adapter = new SelectableVideoAdapter(context, videos, (position, model, view) -> {
                                if (actionMode == null) {
                                    playVideo(position);
                                } else {
                                    toggleSelection(position);
                                }
                            }, (position, model, view) -> {
                                if (isMyProfile) {
                                    toggleSelection(position);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                            VideoApiHelper.dismissLoadingDialog();
                            // videos still holds the deleted ones until the reload is parsed.
                            if (listener != null) {
                                // For example, 5 listed videos with 2 deleted report 3; the later
                                // parseVideos reports the server's count again.
                                listener.onPrivateVideoCount(videos.size() - deletedCount);
                            }
                            if (deletedCount > 0) {
                                AppPrefs.showToast((Activity) context, context.getResources().getString(R.string.deleted));
                            }
                        }
                    }
                });
            }
        }
        // Finishing the mode clears the adapter's selection and nulls actionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public final void showDeleteConfirmation() {
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(), getString(R.string.confirmation), getString(R.string.do_you_want_to_delete), getString(com.aliyun.svideo.crop.R.string.delete), getString(R.string.cancel), R.drawable.ic_alert_icon, new BottomSheetFragment.BottomSheetOptionsListener() {
            @Override
            public void onBottomSheetItemSelected(int itemId, int itemPosition) {
                // Only a selection reporting itemId 5 at position 10 starts deletion; the sheet's
                // other callbacks do nothing here.
                if (itemId == 5 && itemPosition == 10) {
                    deleteSelectedVideos();
                }
            }

            @Override
            public void onFilterClicked(String url) {

            }

            @Override
            public void onSaveVideoClicked() {

            }

            @Override
            public void onShareIconClicked(String url) {

            }

            @Override
            public void onDuetClicked() {

            }
        });

    }

    public final void startRecording() {
        // Fixes the recording setup: duration between 2000 and 15000, with the library's
        // resolution, ratio, GOP and rendering modes. Quality and codec come from the shared
        // EditConstants.QualityConfig.
        AlivcRecordInputParam recordParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(15000)
                .setMinDuration(2000)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setGop(5)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setVideoRenderingMode(RenderingMode.Race)
                .build();
        AlivcSvideoRecordActivity.startRecord(getActivity(), recordParam);
    }

}
