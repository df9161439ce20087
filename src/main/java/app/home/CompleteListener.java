package app.home;

public class CompleteListener implements d.l.f_2 {

    public final DownloadResponseHandler responseHandler;

    public CompleteListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }

    /**
     * Registered through F(...) in DownloadResponseHandler; this callback does nothing.
     */
    @Override
    public void a() {
    }
}
