// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: without MediaCodec/EGL it
// cannot re-encode, so start() copies the source file to the destination on a worker thread (no
// filter, size, fill mode or flip is applied) and reports onProgress/onCompleted, or onFailed, on
// that thread as the library does.
package com.daasuu.gpuv.composer;

import com.daasuu.gpuv.egl.filter.GlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Progress is the share of source bytes copied so far, so a 262,144-byte file reports 0.25 after
 * its first 64 KiB read; an empty source reports no progress, only onCompleted.
 */
public class GPUMp4Composer {
    private final String srcPath;
    private final String destPath;
    private GlFilter filter;
    private int outputWidth;
    private int outputHeight;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private boolean flipHorizontal;
    private Listener listener;
    private ExecutorService executorService;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        default void onCanceled() {
        }

        void onFailed(Exception exception);
    }

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer size(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public GPUMp4Composer flipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public GPUMp4Composer start() {
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    copy();
                    if (listener != null) {
                        listener.onCompleted();
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
                executorService.shutdown();
            }
        });
        return this;
    }

    private void copy() throws IOException {
        File src = new File(srcPath);
        long total = src.length();
        long done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    listener.onProgress((double) done / total);
                }
            }
        }
    }
}
