package app.notification;

import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d.g.a.q.j.c_2;

/**
 * Image load target that forwards the loaded bitmap or the failure to a NotiImageCallback.
 */
public class NotiImageTarget extends c_2<Bitmap> {
    public interface NotiImageCallback{
        void onImageReady(Bitmap bitmap);
        void onImageFailed();
    }

    public NotiImageCallback callback;

    /**
     * callback must be non-null, since both load outcomes call it without checking.
     */
    public NotiImageTarget(NotiImageCallback callback, JobParameters params) {
        super();
        String message = "TrendingNotiJobService.onStartJob  target " + callback + "  " + params ;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable d.g.a.q.k.f_2 transition) {
        String message = "TrendingNotiJobService.onStartJob  target " + resource;
        // The bitmap is passed on directly with no copy made here.
        callback.onImageReady(resource);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // The callback is told after the base class handles the failure.
        callback.onImageFailed();
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
