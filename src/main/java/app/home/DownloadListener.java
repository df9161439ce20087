/*
 * Handles the end of a no-watermark video download started by DownloadResponseHandler. On
 * completion it hands the saved file to the fragment for watermarking, passing false as the third
 * argument. On error it closes the loading dialog, deletes the partial file and shows an error
 * alert.
 */
package app.home;

import android.app.Activity;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;

import com.aliyun.svideo.base.R;

import com.downloader.Error;

public class DownloadListener implements com.downloader.OnDownloadListener {

    public final DownloadResponseHandler responseHandler;
    public final String folder;
    public final String fileName;

    public DownloadListener(DownloadResponseHandler handler, String aFolder, String aFileName) {
        this.responseHandler = handler;
        folder = aFolder;
        fileName = aFileName;
    }


    @Override
    public void onDownloadComplete() {
        // The path is formed by plain concatenation of the same folder and fileName that were
        // given to PRDownloader.download.
        responseHandler.fragment.watermarkDownloadedVideo(responseHandler.video, folder + fileName, false, responseHandler.isDuet);
    }

    @Override
    public void onError(Error error) {
        VideoApiHelper.dismissLoadingDialog();
        responseHandler.fragment.deleteFile(folder + fileName);
        // The fragment's context must be an Activity, or this cast throws.
        AppPrefs.showAlert((Activity) responseHandler.fragment.context, responseHandler.fragment.context.getResources().getString(R.string.error));
    }
}
