/*
 * Receives download progress callbacks for the request built in DownloadResponseHandler and
 * derives an integer percentage from the byte counts.
 */
package app.home;

import com.downloader.Progress;

public class ProgressListener implements com.downloader.OnProgressListener {

    public final DownloadResponseHandler responseHandler;

    public ProgressListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }
    @Override
    public void onProgress(Progress progress) {
        // Integer percent: currentBytes=30, totalBytes=120 gives 25; totalBytes=0 throws ArithmeticException.
        long prog = (progress.currentBytes * 100L) / progress.totalBytes;
    }
}
