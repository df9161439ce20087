package app.home;

public class PauseListener implements com.downloader.OnPauseListener {

    public final DownloadResponseHandler responseHandler;

    public PauseListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }
    /**
     * Registered through setOnPauseListener(...) in DownloadResponseHandler; a pause changes nothing here.
     */
    @Override
    public void onPause() {

    }
}
