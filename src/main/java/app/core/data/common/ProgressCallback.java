/*
 * Single-method listener that VideoUploader calls on the main thread only when the whole percent
 * changes.
 */
package app.core.data.common;

/**
 * Upload progress from 0 to 100, as reported by VideoUploader.
 */
public interface ProgressCallback {
    void onProgress(float progress);
}
