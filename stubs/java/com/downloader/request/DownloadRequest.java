// Stand-in for PRDownloader (com.downloader), which is not served: start() fetches the URL on a
// worker thread into dirPath/fileName (through fileName.temp, renamed when complete, as the
// library does) and posts every callback on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    /**
     * The pause and cancel listeners are kept but never called, as this request cannot be paused
     * or cancelled, unlike the library's.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        });
        // The id only counts requests; nothing here can cancel or pause by id, as the library's
        // PRDownloader.cancel and pause do.
        return NEXT_ID.getAndIncrement();
    }

    private void download(final OnDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (onStartOrResumeListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
        }
        File file = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        boolean serverError = false;
        URLConnection connection = null;
        try {
            // A URL under "/API/" goes to api.base when that is set, as HttpClient's calls do.
            connection = new URL(app.common.HttpClient.rewrite(url)).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                serverError = true;
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            final long total = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            long done = 0;
            long lastPost = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && (now - lastPost >= 100 || done == total)) {
                        lastPost = now;
                        final Progress progress = new Progress(done, total);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onProgressListener.onProgress(progress);
                            }
                        });
                    }
                }
            }
            if (file.exists()) {
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            final Error error = new Error(serverError, !serverError);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
