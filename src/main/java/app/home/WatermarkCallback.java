/*
 * Receives the composer's completion or failure for one video processed from tempPath into
 * outputPath. Completion posts a SuccessRunnable to the UI thread. Failure lowers the fragment's
 * countdown and either calls applyWatermark again or posts a FailureRunnable. Progress reports are
 * ignored.
 */
package app.home;

import com.galrifen.mastivideo.Home.Home_Get_Set;

import com.daasuu.gpuv.composer.GPUMp4Composer;

/**
 * Receives the result of processing tempPath into outputPath; failures retry through
 * applyWatermark while the fragment's retry count allows.
 */
public class WatermarkCallback implements GPUMp4Composer.Listener {
    public final HomeFragment fragment;
    public final String tempPath;
    public final String outputPath;
    /**
     * Passed on unchanged to every retry and to the runnables, which read it from this callback.
     */
    public final boolean shareWhenDone;
    public final boolean isDuet;
    public final Home_Get_Set video;

    public WatermarkCallback(HomeFragment fragment, String tempPath, String outputPath, boolean shareWhenDone, boolean isDuet, Home_Get_Set video) {
        this.fragment = fragment;
        this.tempPath = tempPath;
        this.outputPath = outputPath;
        this.shareWhenDone = shareWhenDone;
        this.isDuet = isDuet;
        this.video = video;
    }

    @Override
    public void onProgress(double progress) {
    }

    @Override
    public void onCompleted() {
        // UI work goes through runOnUiThread.
        fragment.getActivity().runOnUiThread(new SuccessRunnable(this));
    }

    @Override
    public void onFailed(Exception e) {
        e.toString();
        // The count drops before the check: starting at 5, the first four failures retry and the
        // fifth gives up.
        this.fragment.countdown--;
        if (this.fragment.countdown > 0) {
            // The retry passes the same video, tempPath and flags. The countdown is a field of the
            // fragment, so every attempt that uses it draws on the same budget.
            fragment.applyWatermark(video, tempPath, shareWhenDone, isDuet);
        } else {
            fragment.getActivity().runOnUiThread(new FailureRunnable(this));
        }
    }
}
