// Stand-in for PRDownloader (com.downloader), which is not served: pause callback (the stand-in
// never pauses).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
