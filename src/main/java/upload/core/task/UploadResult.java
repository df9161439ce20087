package upload.core.task;

/**
 * Result stored per object key through UploadManager.setResult.
 */
public class UploadResult {
}
