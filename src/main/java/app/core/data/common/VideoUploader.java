/*
 * Collects form fields in one shared MultipartBuilder, adds the file part when upload runs, and
 * sends the whole body with OkHttp on a dedicated thread. The file body counts bytes as they are
 * written; reportProgress posts each new whole percent and deliver posts the one result. cancel
 * and upload share the instance lock, so a cancel before or during the call both end in an empty
 * result. Fields and the file must be set before start, and each upload appends the file part to
 * the same builder again.
 */
package app.core.data.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import app.common.HttpClient;
import app.common.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Posts one video with its form fields as multipart/form-data to p=uploadVideo, on its own thread.
 * Progress (0-100, by file bytes sent) and the single result reach the callbacks on the main
 * thread: the reply body on an HTTP success, "" on any failure or after cancel.
 */
public class VideoUploader {
    /**
     * Passed through HttpClient.rewrite, so the api.base property redirects it like other API
     * calls.
     */
    public static final String uploadUrl = "https://app-backend.example/API/index.php?p=uploadVideo";

    public Context context;
    public StringCallback callback;
    public ProgressCallback progressCallback;
    public MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
    public String fileField, filePath, fileName;
    public Call call;
    public boolean canceled = false;
    public int lastPercent = -1;
    /**
     * Both callbacks run through this handler on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoUploader(Context context, StringCallback callback, ProgressCallback progressCallback) {
        this.context = context;
        this.callback = callback;
        this.progressCallback = progressCallback;
    }

    /**
     * A null value leaves the field out.
     */
    public void addField(String name, String value) {
        if (value != null) {
            builder.addFormDataPart(name, value);
        }
    }

    /**
     * The file at path is sent under field with fileName as its name.
     */
    public void addFile(String field, String path, String fileName) {
        this.fileField = field;
        this.filePath = path;
        this.fileName = fileName;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(upload());
            }
        }, "VideoUploader").start();
    }

    public synchronized void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public final String upload() {
        try {
            if (fileField != null) {
                // The file part follows every part added by addField.
                builder.addFormDataPart(fileField, fileName, new ProgressBody(new File(filePath)));
            }
            Request request = new Request.Builder()
                    .url(HttpClient.rewrite(uploadUrl))
                    .post(builder.build())
                    .build();
            OkHttpClient client = new OkHttpClient();
            // Write and read get two minutes each; the connect timeout keeps OkHttp's default.
            client.setWriteTimeout(2, TimeUnit.MINUTES);
            client.setReadTimeout(2, TimeUnit.MINUTES);
            // Under the lock either cancel already ran and nothing is sent, or the call exists
            // before cancel can look for it, so a cancel is never lost between the check and
            // execute.
            synchronized (this) {
                if (canceled) {
                    return "";
                }
                call = client.newCall(request);
            }
            // Blocks this thread until the reply arrives; a cancel makes it throw, and the catch
            // turns that into "".
            Response response = call.execute();
            String body = response.body().string();
            // A non-2xx status, or a cancel that came after the reply, gives "" even when a body
            // arrived.
            return response.isSuccessful() && !canceled ? body : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final void deliver(final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // callback is called without a null check, so it must be set; progressCallback may
                // be null.
                callback.accept(result);
            }
        });
    }

    /**
     * Reports each whole percent once.
     */
    public final void reportProgress(long sent, long total) {
        // Computed in long, e.g. 500000 of 2000000 bytes gives 25; a zero total reports 100.
        final int percent = total > 0 ? (int) (sent * 100 / total) : 100;
        // This limits it to at most one post per whole percent.
        if (percent == lastPercent || progressCallback == null) {
            return;
        }
        lastPercent = percent;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressCallback.onProgress(percent);
            }
        });
    }

    /**
     * The file part, counting bytes as OkHttp writes them.
     */
    public class ProgressBody extends RequestBody {
        public final File file;

        public ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            // The part is always declared video/mp4, whatever the file holds.
            return MediaType.parse("video/mp4");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long sent = 0;
            Source source = Okio.source(file);
            try {
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    // Each chunk is flushed on, so progress follows bytes handed onward rather
                    // than bytes sitting in the buffer.
                    sink.flush();
                    sent += read;
                    reportProgress(sent, total);
                }
            } finally {
                source.close();
            }
        }
    }
}
