// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: add() really
// downloads the request's URI to its destination on a pool of worker threads and reports status on
// the main looper.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private static final int ERROR_FILE_ERROR = 1001;
    private static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    private static final int ERROR_HTTP_DATA_ERROR = 1004;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final ExecutorService executor;

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public int add(final DownloadRequest request) {
        // The id cannot be used afterwards, because there is no cancel, cancelAll or release here,
        // unlike the real manager, and the pool is never shut down.
        final int id = NEXT_ID.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return id;
    }

    private void download(final DownloadRequest request) {
        final Handler main = new Handler(Looper.getMainLooper());
        final DownloadStatusListenerV1 listener = request.statusListener;
        int attempts = request.retryPolicy == null ? 1 : 1 + request.retryPolicy.getMaxRetries();
        int errorCode = ERROR_HTTP_DATA_ERROR;
        String errorMessage = "";
        for (int attempt = 0; attempt < attempts; attempt++) {
            URLConnection connection = null;
            try {
                connection = new URL(request.uri.toString()).openConnection();
                int timeout = request.retryPolicy == null ? 5000 : request.retryPolicy.getCurrentTimeout();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code >= 400) {
                        errorCode = ERROR_UNHANDLED_HTTP_CODE;
                        errorMessage = "Unhandled HTTP response:" + code;
                        // Any status of 400 or more is retried here until the attempts run out;
                        // the real dispatcher fails at once with this code for statuses it does
                        // not handle.
                        continue;
                    }
                }
                final long total = connection.getContentLengthLong();
                File file = new File(request.destinationUri.getPath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream()) {
                    OutputStream out;
                    try {
                        out = new FileOutputStream(file);
                    } catch (IOException e) {
                        errorCode = ERROR_FILE_ERROR;
                        errorMessage = "Error in creating destination file";
                        break;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                            if (listener != null && percent != lastPercent) {
                                lastPercent = percent;
                                final long downloaded = done;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(request, total, downloaded, percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                    }
                }
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete(request);
                        }
                    });
                }
                return;
            } catch (IOException e) {
                errorCode = ERROR_HTTP_DATA_ERROR;
                errorMessage = String.valueOf(e.getMessage());
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }
        if (listener != null) {
            final int code = errorCode;
            final String message = errorMessage;
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(request, code, message);
                }
            });
        }
    }
}
