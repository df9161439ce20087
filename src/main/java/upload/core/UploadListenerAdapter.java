/*
 * Abstract listener base whose callback methods all have empty bodies, so a subclass overrides
 * only the events it needs and ignores the rest.
 */
package upload.core;

import upload.core.task.UploadTask;

public abstract class UploadListenerAdapter {

    public void onUploadStarted(UploadTask task) {
    }

    public void onUploadProgress(UploadTask task, long uploadedBytes, long totalBytes) {
    }

    public void onUploadSucceed(UploadTask task) {
    }

    public void onUploadFailed(UploadTask task, String errorCode, String errorMsg) {
    }

    public void onUploadTokenExpired() {
    }

    /**
     * Retry notices carry just an error code and message, with no task argument.
     */
    public void onUploadRetry(String errorCode, String errorMsg) {
    }

    public void onUploadRetryResume() {

    }
}
