/*
 * Callback that reports progress as a single long value.
 */
package app.ui.progress;

public interface ProgressListener {
    void onProgress(long progress);
}
