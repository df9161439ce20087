/*
 * Receives PRDownloader's pause event for a download that DownloadResponseHandler starts, and
 * keeps that handler for access to the screen and the video being saved.
 */
package com.galrifen.mastivideo.WatchVideos;

import com.downloader.OnPauseListener;

public class DownloadPauseListener implements OnPauseListener {
    public final DownloadResponseHandler responseHandler;

    public DownloadPauseListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    @Override
    public void onPause() {

    }
}
