package com.galrifen.mastivideo.Video_Recording;

import app.common.VideoApiHelper;

/**
 * Runs on the UI thread once the watermarked file exists.
 */
class CompletedRunnable implements Runnable {
    private final WatermarkCallback r;

    public CompletedRunnable(WatermarkCallback r) {

        this.r = r;
    }

    @Override
    public void run() {

        VideoApiHelper.dismissLoadingDialog();

        // The unwatermarked copy is deleted before the follow-up, so only the watermarked file
        // remains.
        r.activity.Delete_file_no_watermark(r.sourcePath);

        r.activity.Scan_file(r.outputFilePath);


        // Duet records against the new file, and share sends it. Any other mode, such as download,
        // stops here.
        if (r.mode.equalsIgnoreCase("IF_FROM_DUET")) {
            r.activity.startMixRecord(r.outputFilePath);
        } else if (r.mode.equalsIgnoreCase("IF_FROM_SHARE")) {
            r.activity.shareVideo(r.outputFilePath);
        }

    }

}
