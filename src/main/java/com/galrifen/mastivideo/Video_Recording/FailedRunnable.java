package com.galrifen.mastivideo.Video_Recording;

import com.aliyun.svideo.base.R;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;

/**
 * Cleans up after a failed watermark step and asks the user to retry.
 */
class FailedRunnable implements Runnable {
    private final WatermarkCallback r;
    public FailedRunnable(WatermarkCallback r) {

        this.r = r;
    }
    @Override
    public void run() {
        try {

            // Any exception during this cleanup is ignored.
            r.activity.Delete_file_no_watermark(r.sourcePath);
            VideoApiHelper.dismissProgressDialog();
            AppPrefs.showToast(r.activity, r.activity.getResources().getString(R.string.try_again));
        }
        catch(Exception e){

        }
    }
}
