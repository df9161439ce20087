// Stand-in for PRDownloader (com.downloader), which is not served: download(url, dir, file).build()
// gives a request that really fetches the URL on a worker thread and reports on the main thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Does nothing here; no setup is needed before download.
     */
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
