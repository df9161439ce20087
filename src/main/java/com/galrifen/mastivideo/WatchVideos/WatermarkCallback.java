/*
 * Receives GPUMp4Composer's completion or failure for a watermark job that applyWatermark starts,
 * and carries the input and output paths and the two follow-up flags. It posts a
 * WatermarkCompletedTask or a WatermarkFailedTask to the activity's UI thread, because those tasks
 * close dialogs, show toasts and start screens.
 */
package com.galrifen.mastivideo.WatchVideos;

public class WatermarkCallback implements com.daasuu.gpuv.composer.GPUMp4Composer.Listener {
    public final WatchVideos_F watchVideos;
    /**
     * The downloaded file without the watermark, deleted on completion and on failure alike.
     */
    public final String noWatermarkPath;
    public final String outputPath;
    /**
     * shareAfter and openMixAfter choose what WatermarkCompletedTask does with the output.
     */
    public final boolean shareAfter;
    public final boolean openMixAfter;

    public WatermarkCallback(WatchVideos_F watchVideos, String noWatermarkPath, String outputPath, boolean shareAfter, boolean openMixAfter) {
        this.watchVideos = watchVideos;
        this.noWatermarkPath = noWatermarkPath;
        this.outputPath = outputPath;
        this.shareAfter = shareAfter;
        this.openMixAfter = openMixAfter;
    }

    @Override
    public void onCompleted() {
        watchVideos.runOnUiThread(new WatermarkCompletedTask(this));
    }

    @Override
    public void onProgress(double progressState) {
    }

    @Override
    public void onFailed(Exception e) {
        watchVideos.runOnUiThread(new WatermarkFailedTask(this));

    }


}
