/*
 * Receives PRDownloader's start and resume events for a download that DownloadResponseHandler
 * starts, and keeps that handler for access to the screen and the video.
 */
package com.galrifen.mastivideo.WatchVideos;

import com.downloader.OnStartOrResumeListener;

public class DownloadResumeListener implements OnStartOrResumeListener {
    public final DownloadResponseHandler responseHandler;

    public DownloadResumeListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    @Override
    public void onStartOrResume() {
    }


}
