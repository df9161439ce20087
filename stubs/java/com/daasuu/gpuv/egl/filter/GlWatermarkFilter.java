// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: a bitmap overlay at one
// corner; the stand-in draws nothing.
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;

public class GlWatermarkFilter extends GlFilter {
    private final Bitmap bitmap;
    private final Position position;

    public enum Position {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    public GlWatermarkFilter(Bitmap bitmap, Position position) {
        this.bitmap = bitmap;
        this.position = position;
    }
}
