/*
 * Start-or-resume callback for a download that keeps a reference to its DownloadResponseHandler.
 * Its callback body is empty, so starting or resuming triggers no action here.
 */
package app.home;

public class DownloadStartOrResumeListener implements com.downloader.OnStartOrResumeListener {

    public final DownloadResponseHandler responseHandler;

    public DownloadStartOrResumeListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

    /**
     * Registered through setOnStartOrResumeListener(...) in DownloadResponseHandler; this callback does nothing.
     */
    @Override
    public void onStartOrResume() {
    }
}
