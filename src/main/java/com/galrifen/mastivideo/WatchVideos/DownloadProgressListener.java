/*
 * Receives PRDownloader progress reports for a download that DownloadResponseHandler starts, and
 * works out the share of the file done so far.
 */
package com.galrifen.mastivideo.WatchVideos;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

public class DownloadProgressListener implements OnProgressListener {
    public final DownloadResponseHandler responseHandler;

    public DownloadProgressListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    @Override
    public void onProgress(Progress progress) {
        // Multiplying by 100 before dividing keeps integer precision: 250 of 1000 bytes gives
        // 25000 / 1000 = 25, whereas dividing first would give 0.
        long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
    }
}
