package upload.core.config;

/**
 * Settings handed to UploadManager.setConfig.
 */
public class UploadConfig {
}
