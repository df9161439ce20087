package app.home;

public class PauseListener implements d.l.d_2 {

    public final DownloadResponseHandler responseHandler;

    public PauseListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }
    /**
     * Registered through D(...) in DownloadResponseHandler; a pause changes nothing here.
     */
    @Override
    public void onPause() {

    }
}
