/*
 * Runs on the UI thread after watermarking fails: it deletes the unmarked copy, closes the
 * progress dialog and asks the user to try again, and any exception along the way is ignored.
 */
package com.galrifen.mastivideo.Video_Recording;

import com.aliyun.svideo.base.R;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;

class FailedRunnable implements Runnable {
    private final WatermarkCallback callback;
    public FailedRunnable(WatermarkCallback callback) {

        this.callback = callback;
    }
    @Override
    public void run() {
        try {

            callback.activity.Delete_file_no_watermark(callback.sourcePath);
            VideoApiHelper.dismissProgressDialog();
            AppPrefs.showToast(callback.activity, callback.activity.getResources().getString(R.string.try_again));
        }
        catch(Exception e){

        }
    }
}
