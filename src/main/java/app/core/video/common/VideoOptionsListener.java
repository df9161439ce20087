/*
 * Callback that reports the upload progress of a posted video as a percentage.
 */
package app.core.video.common;

/**
 * Receives the upload progress of a posted video, from 0 to 100.
 */
public interface VideoOptionsListener {
    void onUploadingProgress(float progress);
}
