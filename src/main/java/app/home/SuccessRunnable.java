package app.home;

import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

public class SuccessRunnable implements Runnable {
    public final WatermarkCallback callback;

    public SuccessRunnable(WatermarkCallback watermarkCallback) {
        callback = watermarkCallback;
    }

    @Override
    public void run() {
        VideoApiHelper.dismissLoadingDialog();
        // tempPath is deleted only after completion; scanning, sharing and opening the duet all
        // use outputPath.
        callback.fragment.deleteFile(callback.tempPath);
        callback.fragment.scanMediaFile(callback.outputPath);
        if (callback.shareWhenDone) {
            callback.fragment.shareVideoFile(callback.outputPath);
        }
        if (callback.isDuet) {
            // duetId is set before startDuetRecording is called.
            AppPrefs.duetId = callback.video.fb_id;
            callback.fragment.startDuetRecording(callback.outputPath);
        }
    }
}
