/*
 * Runs on the UI thread after a failed watermark: it deletes the unwatermarked download, closes
 * the loading dialog and shows a try-again toast.
 */
package com.galrifen.mastivideo.WatchVideos;

import android.widget.Toast;

import com.aliyun.svideo.base.R;

import app.common.VideoApiHelper;

public class WatermarkFailedTask implements Runnable {
    public final WatermarkCallback callback;

    public WatermarkFailedTask(WatermarkCallback watermarkCallback) {
        this.callback = watermarkCallback;
    }

    @Override
    public void run() {
        // Any exception from these steps is dropped, so a failure here leads to no further
        // message.
        try {
            callback.watchVideos.deleteLocalFile(callback.noWatermarkPath);
            VideoApiHelper.dismissLoadingDialog();
            Toast.makeText(callback.watchVideos.context, callback.watchVideos.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
        }
    }
}
