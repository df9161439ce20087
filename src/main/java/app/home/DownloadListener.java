package app.home;

import android.app.Activity;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;

import com.aliyun.svideo.base.R;

import d.l.a_2;

public class DownloadListener implements d.l.c_2 {

    public final DownloadResponseHandler responseHandler;
    public final String folder;
    public final String fileName;

    public DownloadListener(DownloadResponseHandler handler, String aFolder, String aFileName) {
        this.responseHandler = handler;
        folder = aFolder;
        fileName = aFileName;
    }


    @Override
    public void a() {
        String message = "prDownloader: onDownloadComplete" + " - " + "isDuet = " + responseHandler.isDuet;
        // The path is plain concatenation, so folder must end with a separator; false is passed as
        // the third argument.
        responseHandler.fragment.handleDownloadedVideo(responseHandler.video, folder + fileName, false, responseHandler.isDuet);
    }

    @Override
    public void b(a_2 error) {
        // On error the partial file is deleted before alerting; the cast requires fragment.context
        // to be an Activity, else ClassCastException.
        VideoApiHelper.dismissLoadingDialog();
        responseHandler.fragment.deleteFile(folder + fileName);
        AppPrefs.showAlert((Activity) responseHandler.fragment.context, responseHandler.fragment.context.getResources().getString(R.string.error));
    }
}
