/*
 * Keeps the DownloadResponseHandler given at construction in a final field, so it is set once and
 * never replaced.
 */
package app.home;

/**
 * Registered through setOnCancelListener(...) in DownloadResponseHandler; it keeps only the handler.
 */
public class DownloadCancelListener implements com.downloader.OnCancelListener {

    public final DownloadResponseHandler responseHandler;

    public DownloadCancelListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

}
