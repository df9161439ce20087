/*
 * Implements the download library's OnCancelListener and holds the DownloadResponseHandler given
 * to its constructor in a public final field that never changes afterwards.
 */
package com.galrifen.mastivideo.WatchVideos;

import com.downloader.OnCancelListener;

/**
 * Keeps the response handler; it overrides no methods of its own.
 */
public class DownloadCancelListener implements OnCancelListener {
    public final DownloadResponseHandler responseHandler;

    public DownloadCancelListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }
}
