/*
 * Runs on the UI thread after a successful watermark: it closes the loading dialog, deletes the
 * unwatermarked download and has the output scanned, then shares it or opens the mix recorder as
 * the callback's flags say.
 */
package com.galrifen.mastivideo.WatchVideos;

import app.common.VideoApiHelper;

public class WatermarkCompletedTask implements Runnable {
    public final WatermarkCallback callback;

    public WatermarkCompletedTask(WatermarkCallback watermarkCallback) {
        this.callback = watermarkCallback;
    }

    @Override
    public void run() {
        VideoApiHelper.dismissLoadingDialog();
        callback.watchVideos.deleteLocalFile(callback.noWatermarkPath);
        callback.watchVideos.scanMediaFile(callback.outputPath);
        // The two flags are checked separately, so both actions can run for one file.
        if (callback.shareAfter) {
            callback.watchVideos.shareVideoFile(callback.outputPath);
        }
        if (callback.openMixAfter) {
            callback.watchVideos.openMixRecorder(callback.outputPath);
        }
    }
}
