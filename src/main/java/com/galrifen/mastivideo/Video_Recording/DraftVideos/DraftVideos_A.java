/*
 * Lists saved draft recordings and lets the user open, trim or delete them. onCreate builds a
 * RecyclerView over draftItems, which loadDrafts fills from a JSON list in AppPrefs.prefs, keeping
 * only entries whose file exists and runs longer than five seconds. A tap either hands the file to
 * the editor through a MediaStore entry (startEditor), copies it to AppPrefs.draftVideoPath and
 * opens GallerySelectedVideo_A (copyDraftAndOpen), or for longer drafts first trims it on a
 * background task into AppPrefs.trimmedVideoPath and then copies that. A long-press starts a
 * selection kept in selectedPaths; confirming the delete sheet walks that list recursively and
 * writes the remaining draftVideos back as JSON. The scratch copies are removed in onStart,
 * onRestart and onDestroy.
 */
package com.galrifen.mastivideo.Video_Recording.DraftVideos;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.models.DraftVideo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.editor.editor.EditorActivity;
import com.aliyun.svideo.media.MediaInfo;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Path;
import com.galrifen.mastivideo.Video_Recording.GallerySelectedVideo.GallerySelectedVideo_A;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;
import app.video.editor.draft.DraftAdapter;
import app.video.editor.draft.DraftItem;
import app.core.feature.editor.config.EditConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DraftVideos_A extends BaseActivity {

    /**
     * Built in onCreate over draftItems; selection changes reach it through setSelectedPaths, and
     * each caller then refreshes only the changed row.
     */
    public DraftAdapter adapter;
    /**
     * True while at least one draft is selected after a long-press. In this mode taps toggle
     * selection instead of opening a draft. selectItem clears it when the selection empties, and
     * deleteNextVideo clears it after a delete.
     */
    public boolean editMode = false;
    /**
     * File paths of the selected drafts. contains and remove match by exact string equality, while
     * deleteNextVideo matches stored paths ignoring case.
     */
    public List<String> selectedPaths = new ArrayList<>();
    public RelativeLayout emptyLayout;
    public RecyclerView recyclerView;
    public ArrayList<DraftItem> draftItems;
    public ProgressBar progressBar;
    public ImageView deleteIcon;
    public TextView titleText;
    /**
     * Index into selectedPaths of the file deleteNextVideo handles next; it returns to 0 once the
     * last selected path is processed.
     */
    public int deleteIndex = 0;
    /**
     * Full decoded list from preferences, including entries that are not displayed because their
     * file is missing or too short. It stays null when no saved list exists, and it is what gets
     * written back after a delete.
     */
    public ArrayList<DraftVideo> draftVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(this);
        setBaseContentView(R.layout.activity_draft_videos);

        progressBar = findViewById(R.id.progress_upload);
        deleteIcon = findViewById(R.id.deleteIcon);
        titleText = findViewById(R.id.title_txt);
        emptyLayout = findViewById(R.id.initialmsg);

        draftItems = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        draftItems = new ArrayList<>();
        adapter = new DraftAdapter(this, draftItems,
                new DraftAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, DraftItem item, View view) {
                        // In selection mode a tap only toggles the item, and notifyItemChanged
                        // redraws just that row.
                        if (editMode) {
                            selectItem(item);
                            adapter.notifyItemChanged(position);
                        } else {
                            // The action_text view sends the original file straight to the editor;
                            // any other part of the row goes through the copy or trim path.
                            if(view.getId() == R.id.action_text)
                                startEditor(item.filePath);
                            else {
                                // durationMillis holds the duration that loadDrafts
                                // measured. Drafts under 19.5 s are opened as they are, and longer
                                // ones are first cut to the 1 s to 18 s window.
                                if(item.durationMillis < 19500) {
                                    // The next screen receives a copy at draftVideoPath, while the
                                    // original path travels along as the "draft_file" extra.
                                    copyDraftAndOpen(item.filePath,AppPrefs.draftVideoPath);
                                }
                                else {
                                    // The trim itself runs on a background task that reports its
                                    // own failures with a toast; this catch covers only the
                                    // exception declared by the call that starts it.
                                    try {
                                        trimVideo(new File(item.filePath),
                                                new File(AppPrefs.trimmedVideoPath), 1000, 18000);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                },
                new DraftAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, DraftItem item) {
                        // A long-press enters selection mode and toggles the pressed item, so
                        // long-pressing the only selected item deselects it and ends the mode
                        // again.
                        if (!editMode) {
                            editMode = true;
                        }
                        selectItem(item);
                        adapter.notifyItemChanged(position);
                    }
                });
        recyclerView.setAdapter(adapter);

        // Fills draftItems, the list handed to the adapter above, and then sets the empty-state
        // view.
        loadDrafts();
        findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with the slide-down exit animation.
                finish();
                overridePendingTransition(R.anim.stay,R.anim.bottom_down);
            }
        });


        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only after the confirmation sheet returns OK.
                showDeleteDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes any scratch copy left by a trim or an opened draft; the saved draft files
        // themselves are not touched.
        deleteTempFiles();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // When the user returns from a launched screen, onRestart and then onStart both run, so
        // cleanup happens twice; the exists checks make the second pass do nothing.
        deleteTempFiles();
    }

    @Override
    public void onStart() {
        super.onStart();

        deleteTempFiles();
    }

    /**
     * Formats as mm:ss with minutes wrapping at 60. For example, 83500 ms gives 83 s, so sec 23
     * and min 1 produce "01:23"; 3,725,000 ms (1 h 2 min 5 s) produces "02:05".
     */
    public String formatDuration(long milliseconds) {
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;

        String time = String.format("%02d:%02d", min, sec);
        return time;
    }


    /**
     * Deletes the four fixed scratch paths from AppPrefs if they exist. draftVideoPath and
     * trimmedVideoPath are the files that copyDraftAndOpen and trimVideo write.
     */
    public void deleteTempFiles(){
        File tempVideo = new File(AppPrefs.tempVideoPath);
        File tempOutputVideo = new File(AppPrefs.tempOutputPath);
        File trimmedVideo = new File(AppPrefs.trimmedVideoPath);
        File draftVideo = new File(AppPrefs.draftVideoPath);

        if(tempVideo.exists()){
            tempVideo.delete();
        }
        if(tempOutputVideo.exists()){
            tempOutputVideo.delete();
        }
        if(trimmedVideo.exists()){
            trimmedVideo.delete();
        }
        if(draftVideo.exists()){
            draftVideo.delete();
        }
    }

    /**
     * Toggles the item, leaves selection mode when nothing is left selected, and then syncs the
     * title, adapter and delete icon with selectedPaths; the caller notifies the changed row.
     */
    public final void selectItem(DraftItem item) {
        toggleSelection(item);
        if (selectedPaths.size() == 0) {
            editMode = false;
        }
        updateTitle();
        adapter.setSelectedPaths(selectedPaths);
        updateDeleteIcon();
    }

    public final void showDeleteDialog() {
        // The confirmation text includes the number of selected drafts.
        String message = getString(R.string.delete_selected_confirmation_message, selectedPaths.size());
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getSupportFragmentManager(),
                getString(R.string.confirmation), message, getString(com.aliyun.svideo.crop.R.string.delete), getString(R.string.cancel), R.drawable.ic_alert_icon,
                new BottomSheetFragment.BottomSheetOptionsListener() {
                    @Override
                    public void onBottomSheetItemSelected(int fragmentType, int selectedItemId) {
                        // Only the OK button of the alert-prompt sheet starts deletion; the other
                        // callbacks are required by the listener interface and do nothing here.
                        if (fragmentType == BottomSheetFragment.TYPE_ALERT_PROMPT && selectedItemId == BottomSheetFragment.ALERT_CLICK_OKAY) {
                            deleteNextVideo();
                        }
                    }

                    @Override
                    public void onDuetClicked() {
                    }

                    @Override
                    public void onShareIconClicked(String iconText) {

                    }

                    @Override
                    public void onSaveVideoClicked() {
                    }

                    @Override
                    public void onFilterClicked(String filterName) {
                    }
                });
    }

    /**
     * Deletes the file at selectedPaths[deleteIndex] and removes the first matching entry from
     * draftVideos and from draftItems. It then calls itself with deleteIndex + 1 until the last
     * index is handled. With three paths, the calls run at indexes 0, 1 and 2, and at index 2 the
     * check 2 >= 3 - 1 ends the chain. With one path, the first call already ends it.
     */
    public final void deleteNextVideo() {
        String path = selectedPaths.get(deleteIndex);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        for (int i = 0; i < draftVideos.size(); i++) {
            if (draftVideos.get(i).videoPath.equalsIgnoreCase(path)) {
                draftVideos.remove(i);
                break;
            }
        }
        for (int i = 0; i < draftItems.size(); i++) {
            if (draftItems.get(i).filePath.equalsIgnoreCase(path)) {
                draftItems.remove(i);
                break;
            }
        }
        // Final step: clears the selection state, refreshes title, icon and empty view, and
        // persists the list.
        if(deleteIndex >= selectedPaths.size() - 1) {
            deleteIndex = 0;
            editMode = false;
            selectedPaths.clear();
            adapter.setSelectedPaths(selectedPaths);
            updateTitle();
            updateDeleteIcon();
            updateEmptyView();

            // The whole draftVideos list is saved, so hidden drafts that were not selected stay
            // stored. It is written under "draft_videos_list" in the "pref_name" preferences, and
            // commit writes synchronously.
            String json = new Gson().toJson(draftVideos);
            SharedPreferences.Editor editor = getSharedPreferences("pref_name", MODE_PRIVATE).edit();
            editor.putString("draft_videos_list", json);
            editor.commit();
        } else {
            deleteIndex++;
            deleteNextVideo();
        }
    }


    /**
     * A null item is ignored; otherwise its path is added or removed, so a second call undoes the
     * first.
     */
    public final void toggleSelection(DraftItem item) {
        if (null != item) {
            if (selectedPaths.contains(item.filePath)) {
                selectedPaths.remove(item.filePath);
            } else {
                selectedPaths.add(item.filePath);
            }
        }
    }

    /**
     * Shows the selection count while anything is selected, and the plain drafts title otherwise.
     */
    public final void updateTitle() {
        if (selectedPaths.size() > 0) {
            titleText.setText(getResources().getString(R.string.action_mode_item_selected,
                    selectedPaths.size()));
        } else {
            titleText.setText(getResources().getString(R.string.draft_videos));
        }
    }

    public final void updateDeleteIcon() {
        if (selectedPaths.size() > 0) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty-state layout only when no draft is listed.
     */
    public final void updateEmptyView() {
        if (draftItems.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns early on a missing or empty JSON string, or on an empty decoded list, leaving the
     * empty view in its layout state. Each entry whose file exists is mapped to a DraftItem:
     * description becomes subtitle, soundName becomes detail, and username becomes title.
     */
    public void loadDrafts() {
        String drafts = AppPrefs.prefs.getString("draft_videos_list", "");
        if (TextUtils.isEmpty(drafts)) {
            return;
        }

        draftVideos = new Gson().fromJson(drafts, new TypeToken<List<DraftVideo>>() {
        }.getType());

        if (draftVideos == null || draftVideos.isEmpty()) {
            return;
        }

        for (int i = 0; i < draftVideos.size(); i++) {
            DraftVideo video = draftVideos.get(i);
            if (new File(video.videoPath).exists()) {
                DraftItem draft = new DraftItem();
                draft.filePath = video.videoPath;
                draft.createdTime = video.createdTime;
                draft.subtitle = video.description;
                draft.detail = video.soundName;
                draft.title = video.username;
                draft.selected = false;
                File videoFile = new File(video.videoPath);
                // The Uri is parsed from a bare absolute path, without a scheme. If
                // getVideoDuration cannot read it, it returns 0, which falls under the five-second
                // cutoff below, so unreadable files are not listed.
                Uri videoFileUri = Uri.parse(videoFile.getAbsolutePath());
                long videoDuration = getVideoDuration(videoFileUri);
                draft.durationMillis =videoDuration;
                // drafts of five seconds or less are not listed
                if(videoDuration >5000) {
                    draft.label = formatDuration(videoDuration);
                        draftItems.add(draft);
                }
            }
        }
        updateEmptyView();
    }

    /**
     * Finds the MediaStore row whose _data equals the path, inserting one if none exists. It then
     * reads the row's id, name and path, adds a thumbnail when MediaStore has one, and launches
     * the editor with fixed encoding settings.
     */
    public final void startEditor(String filePath) {
        // get the media store uri from file path
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, "_data=? ",
                new String[]{filePath}, null);
        Uri fileUri;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            // The row id is appended as a path segment to the external video Uri.
            fileUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            // The Uri returned by insert becomes the query target below.
            fileUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // get media ID from media store content provider
        String[] projection = new String[]{MediaStore.Video.Media._ID, // ID
                MediaStore.Video.Media.DISPLAY_NAME, // Display name
                MediaStore.Video.Media.DATA, // file path
                MediaStore.Video.Media.DURATION,}; // duration, milliseconds
        String selection = "_data=?";
        String[] selectionArgs = new String[]{filePath};
        // loadInBackground is called directly here, so the query runs on the calling thread.
        CursorLoader cursorLoader = new CursorLoader(this, fileUri, projection, selection, selectionArgs, null);
        Cursor mediaCursor = cursorLoader.loadInBackground();
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int idx = mediaCursor.getInt(mediaCursor.getColumnIndex(projection[0]));
            String title = mediaCursor.getString(mediaCursor.getColumnIndex(projection[1]));
            String path = mediaCursor.getString(mediaCursor.getColumnIndex(projection[2]));
            // info.duration comes from the retriever below rather than from this column.
            mediaCursor.getLong(mediaCursor.getColumnIndex(projection[3]));
            MediaInfo info = new MediaInfo();
            info.id = idx;
            info.title = title;
            info.filePath = path;
            info.mimeType = "video/mp4";
            // The retriever gives milliseconds, narrowed to int for MediaInfo.
            long videoDuration = getVideoDuration(Uri.parse(filePath));

            info.duration = (int) videoDuration;
            // The content Uri is rebuilt from the row id read back from the cursor.
            info.fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.id).toString();
            mediaCursor.close();

            // get the cover path from media store content provider
            ContentResolver cr = getContentResolver();
            Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Video.Thumbnails.DATA,
                            MediaStore.Video.Thumbnails.VIDEO_ID,
                            MediaStore.Video.Thumbnails._ID},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{String.valueOf(info.id)}, null);
            // When MediaStore has no thumbnail row for the video, thumbnailPath and thumbnailUri
            // stay unset.
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                info.thumbnailPath = thumbPath;
                int columnIndex = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails._ID);
                // The thumbnail's own _ID is appended to the images content Uri.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbCursor.getInt(columnIndex));
                info.thumbnailUri = uri.toString();
            }
            thumbCursor.close();

            ArrayList<MediaInfo> infoArray = new ArrayList<>();
            infoArray.add(info);
            // Fixed editor settings: 30 fps, GOP 5, CRF 23, scale 1.0 with fill mode, a watermark,
            // no tail animation, and replaceable music. The ratio and resolution codes are passed
            // as they stand.
            AlivcEditInputParam general = new AlivcEditInputParam.Builder()
                    .setFrameRate(30)
                    .setGop(5)
                    .setRatio(2)
                    .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                    .setResolutionMode(3)
                    .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                    .setCrf(23)
                    .setScaleRate(1.0f)
                    .setScaleMode(VideoDisplayMode.FILL)
                    .setHasTailAnimation(false)
                    .setCanReplaceMusic(true)
                    .addMediaInfos(infoArray)
                    .setHasWaterMark(true)
                    .build();
            EditorActivity.startEdit(this, general);
        }
    }

    /**
     * Reads METADATA_KEY_DURATION in milliseconds and parses it as an int. Any exception,
     * including an unreadable source or a missing value making parseInt throw, yields 0.
     */
    public long getVideoDuration(Uri uri) {
        int timeInMillisec;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMillisec = Integer.parseInt(time);

        } catch (Exception e) {

            return 0;
        }
        return timeInMillisec;
    }

    /**
     * Copies the source in 1 KB chunks; read returns -1 at the end, which stops the loop. It then
     * opens GallerySelectedVideo_A with "video_path" set to AppPrefs.draftVideoPath, which both
     * callers pass as destPath. A missing source shows a toast instead, and an IOException is only
     * logged, with no screen opened.
     */
    public void copyDraftAndOpen(String sourcePath, final String destPath) {

        File source = new File(sourcePath);
        File dest = new File(destPath);
            try {
                if(source.exists()) {
                    InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(dest);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    Intent i = new Intent( DraftVideos_A.this, GallerySelectedVideo_A.class);
                    i.putExtra("video_path", AppPrefs.draftVideoPath);
                    i.putExtra("draft_file", sourcePath);
                    startActivity(i);
                }
                else {
                    AppPrefs.showToast(DraftVideos_A.this, getResources().getString(R.string.failed_to_get_video_from_draft));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
    }



    /**
     * Builds an mp4parser Movie from inFile and crops every track to the window between startMs
     * and endMs, snapped to sync samples. It writes the result to outFile on a background thread.
     * A progress dialog shows during the work; on success it is dismissed and the trimmed file is
     * opened through copyDraftAndOpen.
     */
    public void trimVideo(final File inFile, final File outFile, final int startMs, final int endMs) throws IOException {
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                try {
                    Movie movie = null;

                    FileDataSourceImpl file = new FileDataSourceImpl(inFile);
                    movie = MovieCreator.build(file);

                    List<Track> tracks = movie.getTracks();
                    // The track list is emptied so that only the cropped versions added below end
                    // up in the output.
                    movie.setTracks(new LinkedList<Track>());

                    // Integer division yields whole seconds: 1000 / 1000 gives 1.0, and 18000 /
                    // 1000 gives 18.0.
                    double startTime = startMs / 1000;
                    double endTime = endMs / 1000;

                    boolean timeCorrected = false;

                    // Here we try to find a track that has sync samples. Since we can only start decoding
                    // at such a sample we SHOULD make sure that the start of the new fragment is exactly
                    // such a frame
                    for (Track track : tracks) {
                        // The first track with sync samples, typically video, moves both times to
                        // sync-sample times so the output can start on a decodable frame. A second
                        // such track throws.
                        if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                            if (timeCorrected) {
                                // This exception here could be a false positive in case we have multiple tracks
                                // with sync samples at exactly the same positions.

                                throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                            }
                            startTime = VideoApiHelper.findSyncSampleTime(track, startTime, false);
                            endTime = VideoApiHelper.findSyncSampleTime(track, endTime, true);
                            timeCorrected = true;
                        }
                    }

                    // For each track, durations are summed in seconds. startSample becomes the
                    // last sample starting at or before startTime, and endSample the last starting
                    // at or before endTime. For example, at 1001/30000 per sample, sample 29
                    // starts at about 0.968 s and sample 30 at about 1.001 s, so a startTime of
                    // 1.0 picks sample 29.
                    for (Track track : tracks) {
                        long currentSample = 0;
                        double currentTime = 0;
                        long startSample = -1;
                        long endSample = -1;

                        for (int i = 0; i < track.getSampleDurations().length; i++) {
                            if (currentTime <= startTime) {
                                // current sample is still before the new starttime
                                startSample = currentSample;
                            }
                            if (currentTime <= endTime) {
                                // current sample is after the new start time and still before the new endtime
                                endSample = currentSample;
                            } else {
                                // current sample is after the end of the cropped video
                                break;
                            }
                            // Dividing by the track timescale turns the sample duration into
                            // seconds.
                            currentTime += (double) track.getSampleDurations()[i] / (double) track.getTrackMetaData().getTimescale();
                            currentSample++;
                        }
                        movie.addTrack(new CroppedTrack(track, startSample, endSample));
                    }

                    // Assembles the full MP4 box structure in memory before anything is written.
                    Container out = new DefaultMp4Builder().build(movie);

                    MovieHeaderBox mvhd = Path.getPath(out, "moov/mvhd");
                    // The trimmed output keeps the source's movie header display matrix.
                    mvhd.setMatrix(movie.getMatrix());

                    // The file is created if absent; FileOutputStream then overwrites any existing
                    // content from the start.
                    if (!outFile.exists()) {
                        outFile.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(outFile);
                    WritableByteChannel fc = fos.getChannel();

                    // finally closes the channel, the stream and the source even when writing
                    // fails, and the IOException then turns into the "error" result.
                    try {
                        out.writeContainer(fc);

                    } finally {
                        fc.close();
                        fos.close();
                        file.close();
                    }
                    file.close();
                } catch (IOException e) {
                    return "error";
                }
                return "Ok";
            }

            @Override
            public void onPostExecute(String str) {
                // Runs on the main thread. "error" shows a toast; any other result continues to
                // the copy step.
                if (str.equals("error")) {
                    AppPrefs.showToast(DraftVideos_A.this, getResources().getString(R.string.error));
                } else {
                    VideoApiHelper.dismissMessageDialog();

                    // trimVideo's caller passes trimmedVideoPath as outFile, so this copies the
                    // trimmed file. The "draft_file" extra sent onward is therefore the trimmed
                    // path.
                    copyDraftAndOpen(AppPrefs.trimmedVideoPath, AppPrefs.draftVideoPath);
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                // The message dialog is shown on the main thread before the background work
                // starts.
                VideoApiHelper.showMessageDialog(DraftVideos_A.this, true, true);
            }
        };
        // execute only schedules the task, so trimVideo returns before any trimming is done.
        asyncTask.execute();
    }
}
