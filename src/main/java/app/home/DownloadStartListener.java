package app.home;

/**
 * Registered through setOnCancelListener(...) in DownloadResponseHandler; it keeps only the handler.
 */
public class DownloadStartListener implements com.downloader.OnCancelListener {

    public final DownloadResponseHandler responseHandler;

    public DownloadStartListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

}
