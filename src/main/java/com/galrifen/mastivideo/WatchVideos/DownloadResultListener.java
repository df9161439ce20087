/*
 * Reports how a PRDownloader transfer started by DownloadResponseHandler ends. Success forwards
 * the file to applyWatermark, which continues the save or duet. An error closes the loading
 * dialog, removes any partial file and shows a generic error message.
 */
package com.galrifen.mastivideo.WatchVideos;

import android.app.Activity;

import com.aliyun.svideo.base.R;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import app.core.session.AppPrefs;
import app.common.VideoApiHelper;

public class DownloadResultListener implements OnDownloadListener {
    public final DownloadResponseHandler responseHandler;
    public final String storagePath;
    public final String fileName;

    public DownloadResultListener(DownloadResponseHandler downloadResponseHandler, String filepath, String filename) {
        this.responseHandler = downloadResponseHandler;
        this.storagePath = filepath;
        this.fileName = filename;
    }


    @Override
    public void onDownloadComplete() {
        // The path is folder and name joined with no separator added, so AppPrefs.storagePath has
        // to end with one; shareAfter is false, so the file is not shared, and openMix decides
        // whether the mix recorder opens.
        responseHandler.watchVideos.applyWatermark(responseHandler.set.video_id, storagePath + fileName, false, responseHandler.openMix);
    }

    @Override
    public void onError(Error error) {
        VideoApiHelper.dismissLoadingDialog();
        // Deleting removes whatever part of the file was written before the failure.
        responseHandler.watchVideos.deleteLocalFile(storagePath + fileName);
        // The cast to Activity holds because onCreate sets context to the activity itself.
        AppPrefs.showMessage((Activity) responseHandler.watchVideos.context, responseHandler.watchVideos.context.getResources().getString(R.string.error));
    }
}
