package app.home;

/**
 * Registered through C(...) in DownloadResponseHandler; it keeps only the handler.
 */
public class DownloadStartListener implements d.l.b_2 {

    public final DownloadResponseHandler responseHandler;

    public DownloadStartListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

}
