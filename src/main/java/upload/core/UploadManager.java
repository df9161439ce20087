/*
 * Contract for a manager that queues upload tasks under a pipeline and stage name, controls their
 * start, pause, resume and stop, and takes configuration, a listener, a timeout and results keyed
 * by object key.
 */
package upload.core;

import upload.core.task.UploadResult;
import upload.core.task.UploadTask;
import upload.core.config.UploadConfig;

/**
 * UploadManager 接口。
 *
 */
public interface UploadManager {
    void start();

    void pause();

    void resume();

    void stop();

    void setTimeout(long timeout);

    void setDebugEnabled(boolean debug);

    void setConfig(UploadConfig config);

    void setListener(UploadListenerAdapter listener);

    void enqueue(UploadTask task, String pipelineName, String stageName);

    // 设置上传任务的唯一标识
    void setUploadId(String uploadId);

    void setResult(String objectKey, UploadResult result);
}
