package app.home;

import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

public class SuccessRunnable implements Runnable {
    public final FileDownloadCallback callback;

    public SuccessRunnable(FileDownloadCallback aFileDownloadCallback) {
        callback = aFileDownloadCallback;
    }

    @Override
    public void run() {
        VideoApiHelper.dismissLoadingDialog();
        // tempPath is deleted only after completion; scanning, notifying and opening the duet all
        // use outputPath.
        callback.fragment.deleteFile(callback.tempPath);
        callback.fragment.scanFile(callback.outputPath);
        if (callback.shouldNotify) {
            HomeFragment.notifyVideoSaved(callback.fragment, callback.outputPath);
        }
        if (callback.isDuet) {
            // duetUserId is set before openDuet is called.
            AppPrefs.duetUserId = callback.video.fb_id;
            callback.fragment.openDuet(callback.outputPath);
        }
    }
}
