package upload.core.task;

/**
 * One queued upload as named by UploadManager and UploadListenerAdapter.
 */
public class UploadTask {
}
