package upload.core.config;

/**
 * Request handed to Uploader.init.
 */
public class UploadRequest {
}
