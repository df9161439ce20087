/*
 * Runs on the UI thread after watermarking succeeds: it closes the loading dialog, deletes the
 * unmarked copy and scans the output, then starts a duet or a share according to the mode,
 * compared ignoring case; any other mode stops after the scan.
 */
package com.galrifen.mastivideo.Video_Recording;

import app.common.VideoApiHelper;

class CompletedRunnable implements Runnable {
    private final WatermarkCallback callback;

    public CompletedRunnable(WatermarkCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {

        VideoApiHelper.dismissLoadingDialog();

        callback.activity.Delete_file_no_watermark(callback.sourcePath);

        callback.activity.Scan_file(callback.outputFilePath);


        if (callback.mode.equalsIgnoreCase("IF_FROM_DUET")) {
            callback.activity.startMixRecord(callback.outputFilePath);
        } else if (callback.mode.equalsIgnoreCase("IF_FROM_SHARE")) {
            callback.activity.shareVideo(callback.outputFilePath);
        }

    }

}
