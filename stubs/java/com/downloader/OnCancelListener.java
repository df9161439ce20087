// Stand-in for PRDownloader (com.downloader), which is not served: cancel callback. onCancel is a
// default method because some of the app's listeners do not implement it.
package com.downloader;

public interface OnCancelListener {
    default void onCancel() {
    }
}
