package app.home;

public class CompleteListener implements com.downloader.OnStartOrResumeListener {

    public final DownloadResponseHandler responseHandler;

    public CompleteListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

    /**
     * Registered through setOnStartOrResumeListener(...) in DownloadResponseHandler; this callback does nothing.
     */
    @Override
    public void onStartOrResume() {
    }
}
