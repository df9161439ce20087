// Stand-in for PRDownloader (com.downloader), which is not served: progress callback.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
