package com.galrifen.mastivideo.WatchVideos;

import d.l.e;
import d.l.j_2;

public class DownloadProgressListener implements e {
    public final DownloadResponseHandler responseHandler;

    public DownloadProgressListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    @Override
    public void a(j_2 progress) {
        // Multiplying before dividing keeps the integer percentage exact: 30 and 120 give 25.
        long progressPercent = progress.a * 100L / progress.b;
    }
}
