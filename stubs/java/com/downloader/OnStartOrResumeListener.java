// Stand-in for PRDownloader (com.downloader), which is not served: start/resume callback.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
