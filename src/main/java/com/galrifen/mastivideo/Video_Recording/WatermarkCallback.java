/*
 * Carries the activity, the source and output paths and the mode from applyWatermark to the result
 * runnables. The composer calls it from its own worker thread, so completion and failure are
 * posted to the UI thread, and progress updates are ignored.
 */
package com.galrifen.mastivideo.Video_Recording;

import com.daasuu.gpuv.composer.GPUMp4Composer;

class WatermarkCallback implements GPUMp4Composer.Listener {
    final AfterUploadingActivity activity;
    final String sourcePath;
    final String outputFilePath;
    final String mode;

    public WatermarkCallback(AfterUploadingActivity activity, String sourcePath, String outputFilePath, String mode) {
        this.activity = activity;
        this.sourcePath = sourcePath;
        this.outputFilePath = outputFilePath;
        this.mode = mode;
    }

    @Override
    public void onCompleted() {
        activity.runOnUiThread(new CompletedRunnable(this));
    }

    @Override
    public void onFailed(Exception e) {
        activity.runOnUiThread(new FailedRunnable(this));
    }

    @Override
    public void onProgress(double v) {
    }



}
