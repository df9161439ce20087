/*
 * Contract for uploading one file path to a region and bucket under an object key, with lifecycle
 * controls and init supplying a request and callback.
 */
package upload.core;

import upload.core.config.UploadRequest;

/**
 * Uploader 接口。
 *
 */
public interface Uploader {
    void upload(String objectKey, String region, String bucket, String filePath);

    void cancel();

    void pause();

    void resume();

    void reset();

    void release();

    void setSource(String source);

    void init(UploadRequest request, UploadCallback callback);
}
