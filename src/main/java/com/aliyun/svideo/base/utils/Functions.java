/*
 * Static helpers that turn a drawable resource into a Bitmap and create a folder path.
 */
package com.aliyun.svideo.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;

public class Functions {

    /**
     * Any drawable resource as a bitmap; drawables without a size are drawn at 1x1.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A BitmapDrawable already carries a bitmap, and that same object is returned.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a set size report -1; Math.max raises that to 1 because createBitmap
        // rejects zero or negative sizes, so -1 by -1 becomes 1x1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap before draw, or the drawable paints into its previous
        // bounds, empty by default, and the bitmap stays blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static void make_directry(String path) {
        new File(path).mkdirs();
    }
}
