package app.home;

import d.l.j_2;

public class ProgressListener implements d.l.e {

    public final DownloadResponseHandler responseHandler;

    public ProgressListener(DownloadResponseHandler handler) {
        this.responseHandler = handler;
    }
    @Override
    public void a(j_2 progress) {
        // Integer percent: a=30, b=120 gives 25; b=0 throws ArithmeticException.
        long prog = (progress.a * 100L) / progress.b;
    }
}
