package com.galrifen.mastivideo.WatchVideos;

import d.l.b_2;

/**
 * Keeps the response handler; it overrides no methods of its own.
 */
public class DownloadStartListener implements b_2 {
    public final DownloadResponseHandler responseHandler;

    public DownloadStartListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }
}
