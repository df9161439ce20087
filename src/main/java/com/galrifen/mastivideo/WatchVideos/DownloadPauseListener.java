package com.galrifen.mastivideo.WatchVideos;

import d.l.d_2;

public class DownloadPauseListener implements d_2 {
    public final DownloadResponseHandler responseHandler;

    public DownloadPauseListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    /**
     * Download callback, unrelated to the activity's lifecycle onPause; it does nothing.
     */
    @Override
    public void onPause() {

    }
}
