/*
 * Runs after a failed watermarking step: deletes the WatermarkCallback's temporary file, closes
 * the loading dialog and shows a try-again toast, swallowing any exception thrown along the way.
 */
package app.home;

import android.widget.Toast;

import app.common.VideoApiHelper;

import com.aliyun.svideo.base.R;

public class FailureRunnable implements Runnable {
    public final WatermarkCallback callback;

    public FailureRunnable(WatermarkCallback watermarkCallback) {
        callback = watermarkCallback;
    }

    @Override
    public void run() {
        try {
            callback.fragment.deleteFile(callback.tempPath);
            VideoApiHelper.dismissLoadingDialog();
            Toast.makeText(callback.fragment.context, callback.fragment.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
    }
}
