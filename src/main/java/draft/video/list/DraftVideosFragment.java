/*
 * Lists saved draft videos in a three-column grid. Each time the fragment resumes, it rebuilds the
 * list from the JSON stored under draft_videos_list in AppPrefs and skips entries whose video file
 * is gone. draftList is the same list object the adapter shows, so loadDrafts refills it in place.
 * A plain tap opens the editor or the gallery screen for a draft. A long tap starts multi-select
 * through a contextual action mode, whose menu asks for confirmation and then runs
 * DeleteDraftsTask. That task removes the selected files and their stored entries in the
 * background, then the list is reloaded and the action mode closed.
 */
package draft.video.list;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.models.DraftVideo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.editor.editor.EditorActivity;
import com.aliyun.svideo.editor.util.EditorCommon;
import com.aliyun.svideo.media.MediaInfo;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.appnext.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrifen.mastivideo.Video_Recording.GallerySelectedVideo.GallerySelectedVideo_A;

import app.core.session.AppPrefs;
import app.core.feature.editor.config.EditConstants;
import app.profile.ActionListener;
import app.video.editor.draft.DraftItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftVideosFragment extends Fragment {


    /**
     * Handed to the adapter at construction. loadDrafts clears and refills it, and
     * DeleteDraftsTask reads each item's selected flag from it.
     */
    public ArrayList<DraftItem> draftList = new ArrayList<>();

    /**
     * Non-null only while multi-select is active. onItemChecked starts it, and
     * ActionModeCallback.onDestroyActionMode sets it back to null. Item taps check it to choose
     * between opening a draft and toggling its selection.
     */
    public ActionMode actionMode;

    public DraftVideosAdapter adapter;

    public RecyclerView recyclerView;

    public RelativeLayout emptyView;

    public View rootView;

    /**
     * Built once in onCreateView. startEditor replaces its media list on every call.
     */
    public AlivcEditInputParam editParam;

    public ActionModeCallback actionCallback;

    public ActionListener callback;

    /**
     * The callback receives the number of drafts with an existing file through onDraftCount. With
     * the no-arg constructor it stays null and those reports are skipped.
     */
    public DraftVideosFragment(ActionListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_draft_videos, container, false);
        recyclerView = rootView.findViewById(R.id.recycle_videos);
        emptyView = rootView.findViewById(R.id.view_empty);
        int gridSpanCount = 3;


        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), gridSpanCount);

        recyclerView.setLayoutManager(mLayoutManager);

        // Outside multi-select, a tap on the play area opens the editor, and a tap anywhere else
        // in the cell opens the gallery screen. Inside multi-select, any tap toggles the item.
        adapter = new DraftVideosAdapter(getActivity(), draftList,
                new DraftVideosAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, DraftItem item, View view) {
                        if (actionMode == null) {
                            if (view.getId() == R.id.play_image) {
                                startEditor(item.filePath);
                            } else {
                                openGallery(item.filePath);
                            }
                        } else {
                            onItemChecked(position);
                        }
                    }
                },new DraftVideosAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, DraftItem item, View view) {
                // A long tap always toggles, so the first long press selects an item and starts
                // the action mode.
                onItemChecked(position);
            }
        });
        recyclerView.setAdapter(adapter);

        // Must run before any tap reaches startEditor, which uses editParam directly.
        buildEditParam();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up drafts saved or deleted while another screen was in
        // front.
        loadDrafts();
    }

    public void loadDrafts() {
        if (draftList == null) {
            draftList = new ArrayList<>();
        }
        // Cleared in place rather than replaced, so the adapter's reference stays valid.
        draftList.clear();
        ArrayList<DraftVideo> data_list = null;
        String draftsJson = AppPrefs.prefs.getString("draft_videos_list", "");
        // With no stored list and a callback set, it reports zero.
        if (TextUtils.isEmpty(draftsJson)) {
            if (callback != null) {
                callback.onDraftCount(0);
            }
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<DraftVideo>>() {
        }.getType();
        // Gson returns null for an empty string, so an empty store falls through to the zero
        // report below.
        data_list = gson.fromJson(draftsJson, type);
        if (callback!=null && (data_list==null || data_list.isEmpty())){
            callback.onDraftCount(0);
        }
        if (data_list != null) {
            for (int i = 0; i < data_list.size(); i++) {
                DraftVideo model = data_list.get(i);
                // Entries whose video file no longer exists are skipped but left in storage.
                File videoFile = new File(model.videoPath);
                if (videoFile.exists()) {
                    DraftItem item = new DraftItem();
                    item.filePath = model.videoPath;
                    item.createdTime = model.createdTime;
                    item.subtitle = model.description;
                    item.detail = model.soundName;
                    item.title = model.username;
                    item.selected = false;
                    // The file's duration goes into durationMillis and, formatted, into label.
                    // createdTime holds the stored createdTime as it is.
                    long duration = EditorCommon.getfileduration(getActivity(), Uri.parse(new File(model.videoPath).getAbsolutePath()));
                    item.durationMillis = duration;
                    item.label = formatDuration(duration);
                    draftList.add(item);
                }
            }
        }
        if (draftList != null) {
            if (callback != null) {
                // Final report of drafts with an existing file. With nothing stored, the callback
                // therefore hears 0 three times: at the empty check, after parsing, and here.
                callback.onDraftCount(draftList.size());
            }
            if (draftList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The empty branch only swaps visibility and does not notify the adapter.
                adapter.updateList(draftList);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the single draft file in a one-entry media list and opens the editor with the shared
     * settings built in buildEditParam.
     */
    public final void startEditor(String path) {
        MediaInfo mediaInfo = EditorCommon.getMediaInfoFromFilePath(getActivity(), path);
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(mediaInfo);
        editParam.setMediaInfos(mediaInfos);
        EditorActivity.startEdit(getActivity(), editParam);
    }

    /**
     * Fixed export and editor settings, shared by every draft opened through startEditor.
     */
    public final void buildEditParam() {
        editParam = new AlivcEditInputParam.Builder()
                .setFrameRate(30)
                .setGop(5)
                .setRatio(2)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setResolutionMode(3)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setCrf(23)
                .setScaleRate(1)
                .setScaleMode(VideoDisplayMode.FILL)
                .setHasTailAnimation(false)//添加片尾
                //是否换原声效果
                .setCanReplaceMusic(true)//是否应用音乐
                .setHasWaterMark(true)//set showWater
                .build();
    }

    /**
     * Formats a duration in milliseconds as mm:ss.
     */
    public String formatDuration(long millis) {
        // Hours are dropped by the modulo. Example: 125000 ms gives 125 % 60 = 5 seconds and 2
        // minutes, so "02:05". 3725000 ms gives 62 % 60 = 2 minutes, so also "02:05".
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Toggles one item, then starts the action mode on the first selection and finishes it when
     * the count drops to zero. Finishing calls onDestroyActionMode, which clears the selection and
     * nulls actionMode.
     */
    public final void onItemChecked(int position) {
        DraftVideosAdapter adapter = (DraftVideosAdapter) recyclerView.getAdapter();
        adapter.toggleItemSelected(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null) {
            // there are some selected items, start the actionMode
            actionCallback = new ActionModeCallback(this);
            // The callback keeps this fragment so its menu can reach the delete confirmation and
            // the adapter.
            actionMode = getActivity().startActionMode(actionCallback);
        } else if (!hasCheckedItems && actionMode != null) // there no selected items, finish the actionMode
            actionMode.finish();
        if (actionMode != null) {
            View customView = actionMode.getCustomView();
            TextView title = customView.findViewById(R.id.action_bar_title);
            // Shows the current selection count in the action mode's custom title view.
            title.setText("Selected :" + adapter.getSelectedCount());
        }
    }


    /**
     * Reloads from preferences, which the task has already rewritten, then closes the action mode.
     * Closing it clears any remaining selection.
     */
    public void onDeleteFinished(ArrayList<DraftItem> result) {
        loadDrafts();

        if (actionMode != null)
            actionMode.finish();
    }

    public void deleteSelectedDrafts() {
        // Runs with no arguments. The task reads draftList and its selected flags directly.
        new DeleteDraftsTask().execute();
    }

    public final void showDeleteConfirm(){
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(),
                getString(com.aliyun.svideo.base.R.string.confirmation),
                getString(com.aliyun.svideo.base.R.string.do_you_want_to_delete),
                getString(com.aliyun.svideo.crop.R.string.delete),
                getString(com.aliyun.svideo.base.R.string.cancel),com.aliyun.svideo.base.R.drawable.ic_alert_icon,
                new BottomSheetFragment.BottomSheetOptionsListener() {
                    @Override
                    public void onShareIconClicked(String iconName) {

                    }

                    @Override
                    public void onBottomSheetItemSelected(int id, int requestCode) {
                        // Only the OK choice of the alert deletes. Cancel and the other callbacks
                        // do nothing.
                        if (id == BottomSheetFragment.TYPE_ALERT_PROMPT && requestCode == BottomSheetFragment.ALERT_CLICK_OKAY){
                            deleteSelectedDrafts();
                        }
                    }

                    @Override
                    public void onDuetClicked() {

                    }

                    @Override
                    public void onFilterClicked(String s) {

                    }

                    @Override
                    public void onSaveVideoClicked() {

                    }
                });
    }

    /**
     * Drives the multi-select bar: it inflates the menu and the custom title view, sends any menu
     * item to the delete confirmation, and clears the selection when the bar closes.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        public DraftVideosFragment fragment;
        public boolean checked = false;

        public ActionModeCallback(DraftVideosFragment mFragment) {
            fragment = mFragment;
            checked = false;
        }

        //Context menu for cab
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.media, menu);
            View view = getLayoutInflater().inflate(R.layout.media_actionbar, null);
            // The custom view holds the action_bar_title text that onItemChecked updates.
            mode.setCustomView(view);
            return true;
        }

        //Context menu prepare function
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            //return true if prepared or false if not
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any menu item leads to the delete confirmation. Returning false leaves the mode open
            // until deletion finishes.
            fragment.showDeleteConfirm();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //Removing selection on exiting cab
            DraftVideosAdapter adapter = (DraftVideosAdapter) fragment.recyclerView.getAdapter();
            // Exiting the bar by any route, including back, deselects everything.
            adapter.clearSelection();
            fragment.actionMode = null;
        }
    }

    public class DeleteDraftsTask extends AsyncTask<ArrayList<DraftItem>, Integer, ArrayList<DraftItem>> {
        public Dialog progressDialog;

        @Override
        public ArrayList<DraftItem> doInBackground(ArrayList<DraftItem>... params) {
            ArrayList<DraftItem> result = new ArrayList<>();

            for (int i = 0; i < draftList.size(); i++) {
                if (!draftList.get(i).selected) {
                    result.add(draftList.get(i));
                } else {
                    DraftItem item = draftList.get(i);
                    if (item != null) {
                        File file = new File(item.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        ArrayList<DraftVideo> data_list = null;
                        // Storage is read, edited and written back once per selected item, so each
                        // removal builds on the previous one.
                        String draftsJson = AppPrefs.prefs.getString("draft_videos_list", "");
                        if (!TextUtils.isEmpty(draftsJson)) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<DraftVideo>>() {
                            }.getType();
                            data_list = gson.fromJson(draftsJson, type);
                            if (data_list != null && !data_list.isEmpty()) {
                                for (int m = 0; m < data_list.size(); m++) {
                                    DraftVideo video = data_list.get(m);
                                    // Paths are compared ignoring case, and only the first
                                    // matching entry is removed.
                                    if (video.videoPath.equalsIgnoreCase(item.filePath)) {
                                        data_list.remove(m);
                                        break;
                                    }
                                }
                                Gson gsonS = new Gson();
                                String json = gsonS.toJson(data_list);
                                SharedPreferences pref = AppPrefs.prefs;
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("draft_videos_list", json);
                                // commit writes synchronously, which is acceptable here because
                                // this runs in the background.
                                editor.commit();
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // show progress
            if (getActivity() != null) {
                // The dialog is shown only while the fragment is attached, and it cannot be
                // dismissed by the user until the task ends.
                progressDialog = new Dialog(getActivity(), com.aliyun.svideo.base.R.style.ProgressTranDialog);
                progressDialog.setContentView(com.aliyun.svideo.base.R.layout.view_progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(ArrayList<DraftItem> result) {
            // hide progress
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Runs on the main thread after the background work, so the reload can touch views.
            onDeleteFinished(result);
        }
    }

    /**
     * The same draft path is sent under both extras to the gallery screen.
     */
    public final void openGallery(String draftFile) {
        Intent intent = new Intent(getActivity(), GallerySelectedVideo_A.class);
        intent.putExtra("video_path", draftFile);
        intent.putExtra("draft_file", draftFile);
        startActivity(intent);
    }

    /**
     * The system needs a no-argument constructor to re-create the fragment.
     */
    public DraftVideosFragment() {
    }

}
