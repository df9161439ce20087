/*
 * Fetches song lists from two sources and hands them back as EffectBody entries through the one
 * LoadCallback given to setCallback. Local songs come from a MediaStore query on a named worker
 * thread. Online songs come from a POST whose JSON reply parseSounds flattens across sections.
 * Entries are marked local or not by their source. downloadMusic streams a song's url into a file
 * and reports through a FileDownloaderCallback keyed by a task id. Worker threads post through
 * mainHandler, and a null LoadCallback drops load results.
 */
package com.aliyun.svideo.music.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.http.CategoriesBean;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.downloader.FileDownloaderCallback;

import app.common.HttpClient;
import app.common.StringCallback;
import app.core.session.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads songs from the device (MediaStore) or from the server (p=allSounds) and downloads online
 * songs into the app's cache folder. Every callback runs on the main thread.
 */
public class MusicLoader {

    public interface LoadCallback {
        void onLoadLocalMusicCompleted(List<EffectBody<MusicFileBean>> musicList);

        void onLoadNetMusicCompleted(List<EffectBody<MusicFileBean>> musicList);

        void onSearchNetMusicCompleted(List<EffectBody<MusicFileBean>> musicList);

        void onLoadMusicCategoriesCompleted(List<CategoriesBean.Category> musicCategories);
    }

    /**
     * Used for the content resolver, the HTTP client and the cache folder.
     */
    private final Context context;
    /**
     * Tied to the main looper at construction, whichever thread builds the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadCallback callback;

    public MusicLoader(Context context) {
        this.context = context;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Scans the device's music on a worker thread.
     */
    public void loadLocalMusic() {
        new Thread(() -> {
            List<EffectBody<MusicFileBean>> list = new ArrayList<>();
            // Column order matters: the reads below use indexes 0 to 4 in this order.
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
            // IS_MUSIC != 0 leaves out ringtones, alarms and other non-music audio, and results
            // come sorted by TITLE; try-with-resources closes the cursor even when a read throws.
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
                // A null cursor ends the loop at once, leaving an empty list that is still
                // delivered.
                while (cursor != null && cursor.moveToNext()) {
                    MusicFileBean bean = new MusicFileBean();
                    bean.id = cursor.getString(0);
                    bean.title = cursor.getString(1);
                    bean.artist = cursor.getString(2);
                    bean.path = cursor.getString(3);
                    // MediaStore DURATION is in milliseconds, matching MusicFileBean.duration.
                    bean.duration = cursor.getInt(4);
                    // Rows without a title or file path are skipped, since the lists show the
                    // title and the preview plays the path.
                    if (bean.title != null && bean.path != null) {
                        list.add(new EffectBody<>(bean, true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // callback is read on the main thread at delivery time, so a callback cleared in
            // between receives nothing.
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onLoadLocalMusicCompleted(list);
                }
            });
        }, "musicLoader").start();
    }

    /**
     * Loads the server's songs for the category; a non-empty query keeps only titles containing it
     * and reports through onSearchNetMusicCompleted.
     */
    public void loadOnlineMusic(String query, String categoryId) {
        JSONObject params = new JSONObject();
        try {
            // fb_id falls back to "0" when no user id is stored, and a null categoryId is sent as
            // an empty type rather than left out.
            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("type", categoryId == null ? "" : categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://media.example/API/index.php?p=allSounds", params, new StringCallback() {
            @Override
            public void accept(String response) {
                // Filtering happens in parseSounds before the callback is chosen, so search
                // results and full lists share one parse.
                List<EffectBody<MusicFileBean>> list = parseSounds(response, query);
                if (callback == null) {
                    return;
                }
                // For example, a query of "rain" keeps only titles containing it and arrives
                // through the search callback.
                if (TextUtils.isEmpty(query)) {
                    callback.onLoadNetMusicCompleted(list);
                } else {
                    callback.onSearchNetMusicCompleted(list);
                }
            }
        });
    }

    private List<EffectBody<MusicFileBean>> parseSounds(String response, String query) {
        List<EffectBody<MusicFileBean>> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // Any code other than "200", or no code at all, yields an empty list rather than an
            // error.
            if (!json.optString("code").equals("200")) {
                return list;
            }
            // msg holds sections, each with its own sections_sounds array; the sounds of all
            // sections go into one flat list in section order.
            JSONArray sections = json.getJSONArray("msg");
            for (int i = 0; i < sections.length(); i++) {
                JSONArray sounds = sections.getJSONObject(i).optJSONArray("sections_sounds");
                // A section without sections_sounds is skipped by the null test in the loop
                // condition.
                for (int j = 0; sounds != null && j < sounds.length(); j++) {
                    JSONObject sound = sounds.getJSONObject(j);
                    MusicFileBean bean = new MusicFileBean();
                    bean.id = sound.optString("id");
                    bean.title = sound.optString("sound_name");
                    bean.artist = sound.optString("description");
                    bean.image = sound.optString("thum");
                    // The server gives the length as "mm:ss"; the rows want milliseconds.
                    String[] minSec = sound.optString("duration").split(":");
                    // For example, "02:35" gives (2 * 60 + 35) * 1000 = 155000 ms.
                    bean.duration = (Integer.parseInt(minSec[0]) * 60 + Integer.parseInt(minSec[1])) * 1000;
                    JSONObject audioPath = sound.optJSONObject("audio_path");
                    if (audioPath != null) {
                        // acc is tried first and mp3 is the fallback; with no audio_path, url
                        // stays null.
                        bean.url = audioPath.optString("acc");
                        if (TextUtils.isEmpty(bean.url)) {
                            bean.url = audioPath.optString("mp3");
                        }
                    }
                    // The match ignores case, so a title "Rain" matches the query "rAIN".
                    if (TextUtils.isEmpty(query) || bean.title.toLowerCase().contains(query.toLowerCase())) {
                        list.add(new EffectBody<>(bean, false));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Downloads music.url on a worker thread into the cache folder "music" and reports start,
     * progress, finish (with the file path) or error.
     */
    public void downloadMusic(MusicFileBean music, FileDownloaderCallback downloaderCallback) {
        // The task id is the hash of the url text, so the same url always maps to the same id;
        // String.valueOf turns a null url into "null" instead of throwing.
        int taskId = String.valueOf(music.url).hashCode();
        new Thread(() -> {
            File dir = new File(Constants.SDCardConstants.getCacheDir(context), "music");
            dir.mkdirs();
            // The file takes the url's last path segment as its name, or id + ".aac" when there is
            // none; a url ending in /songs/rain.mp3 saves as rain.mp3.
            String name = Uri.parse(String.valueOf(music.url)).getLastPathSegment();
            File file = new File(dir, TextUtils.isEmpty(name) ? music.id + ".aac" : name);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(music.url).openConnection();
                // getContentLength is -1 when the server sends no length, and progress then stays
                // 0.
                long total = connection.getContentLength();
                mainHandler.post(() -> downloaderCallback.onStart(taskId, 0, total, 1));
                long soFar = 0;
                long started = System.currentTimeMillis();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        soFar += read;
                        // Copied into an effectively final local because the posted lambda cannot
                        // capture the changing soFar.
                        long done = soFar;
                        // Speed is bytes per millisecond since the start, so 81920 bytes after 40
                        // ms gives 2048; the max with 1 avoids dividing by zero on a first chunk
                        // read within the same millisecond.
                        long speed = done / Math.max(1, System.currentTimeMillis() - started);
                        // Percent of the known length, so 4096 of 8192 bytes gives 50; the long
                        // product keeps large files from overflowing int.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        mainHandler.post(() -> downloaderCallback.onProgress(taskId, done, total, speed, progress));
                    }
                }
                mainHandler.post(() -> downloaderCallback.onFinish(taskId, file.getAbsolutePath()));
            } catch (Exception e) {
                // A failed download deletes the partial file, so no truncated file stays in the
                // music folder.
                file.delete();
                mainHandler.post(() -> downloaderCallback.onError(null, e));
            } finally {
                if (connection != null) {
                    // Disconnect runs on success and failure alike, after the inner try has closed
                    // the streams.
                    connection.disconnect();
                }
            }
        }, "musicDownload").start();
    }
}
