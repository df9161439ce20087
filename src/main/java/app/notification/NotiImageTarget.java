/*
 * Glide target that receives a loaded bitmap and passes it to a NotiImageCallback: a successful
 * load goes to onImageReady and a failed load to onImageFailed. The callback is called without a
 * null check, so it must be supplied.
 */
package app.notification;

import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class NotiImageTarget extends CustomTarget<Bitmap> {
    public interface NotiImageCallback{
        void onImageReady(Bitmap bitmap);
        void onImageFailed();
    }

    public NotiImageCallback callback;

    public NotiImageTarget(NotiImageCallback callback, JobParameters params) {
        super();
        this.callback = callback;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition transition) {
        // The bitmap is handed on directly, and the target keeps no reference to it.
        callback.onImageReady(resource);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        callback.onImageFailed();
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    /**
     * Left empty because the target holds no bitmap that would need releasing when Glide clears
     * the load.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
