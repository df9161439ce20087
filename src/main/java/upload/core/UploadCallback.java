/*
 * Callback contract reporting one upload's success URL, failure code, byte progress and token
 * expiry.
 */
package upload.core;

public interface UploadCallback {
    void onUploadSucceed(String objectKey, String url);

    void onUploadFailed(String objectKey, String code);

    void onUploadProgress(long current, long total);

    void onSTSTokenExpried();
}
