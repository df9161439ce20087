/*
 * Handles the server's reply to the download-file request sent by
 * WatchVideos_F.downloadVideoFromServer. On a "200" code it takes the first entry's download_url
 * and starts a PRDownloader transfer into AppPrefs.storagePath, attaching one listener per
 * download event and giving each of them this handler. DownloadResultListener later reads
 * watchVideos, set and openMix from the handler to pass the finished file to applyWatermark.
 */
package com.galrifen.mastivideo.WatchVideos;

import com.galrifen.mastivideo.Home.Home_Get_Set;

import com.downloader.PRDownloader;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.common.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResponseHandler implements StringCallback {
    public final WatchVideos_F watchVideos;
    /**
     * The video being saved; its video_id names both the downloaded file and the watermarked
     * output.
     */
    public final Home_Get_Set set;
    /**
     * Passed on as applyWatermark's openForMix, so true opens the watermarked file in the mix
     * recorder.
     */
    public final boolean openMix;

    public DownloadResponseHandler(WatchVideos_F watchVideos, Home_Get_Set set, boolean openMix) {
        this.watchVideos = watchVideos;
        this.set = set;
        this.openMix = openMix;
    }

    @Override
    public void accept(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // Replies with any other code only close the loading dialog. A missing or empty msg
            // or a missing download_url throws JSONException, which is caught below.
            if (result.optString("code").equals("200")) {
                JSONArray jsonArray = result.getJSONArray("msg");
                // Only the first element of msg is used; any further entries are ignored.
                JSONObject obj = jsonArray.getJSONObject(0);
                String url = obj.getString("download_url");
                if (url != null) {
                    // PRDownloader is initialized with the application context right before each
                    // download.
                    PRDownloader.initialize(watchVideos.getApplicationContext());
                    String filepath = AppPrefs.storagePath;
                    // For video_id "42" the file is "42no_watermark.mp4"; the suffix keeps it
                    // apart from the "42.mp4" that applyWatermark writes in the same folder.
                    String filename = set.video_id + "no_watermark" + ".mp4";
                    // The folder and the name go to DownloadResultListener separately so it can
                    // rebuild the full path for watermarking or cleanup.
                    PRDownloader.download(url, filepath, filename)
                            .build()
                            .setOnStartOrResumeListener(new DownloadResumeListener(this))
                            .setOnPauseListener(new DownloadPauseListener(this))
                            .setOnCancelListener(new DownloadCancelListener(this))
                            .setOnProgressListener(new DownloadProgressListener(this))
                            .start(new DownloadResultListener(this, filepath, filename));

                }

            } else {
                VideoApiHelper.dismissLoadingDialog();
            }
        } catch (JSONException e) {
            // Dismissing here keeps the loading dialog from staying up after a malformed reply.
            e.printStackTrace();
            VideoApiHelper.dismissLoadingDialog();
        }
    }


}
