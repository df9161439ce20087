// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: the library's view is a
// GLSurfaceView that renders the player through a filter; this one is a plain FrameLayout that
// only keeps the player, filter and scale type it is given.
package com.daasuu.gpuv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class GPUPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private GlFilter glFilter;
    private PlayerScaleType playerScaleType = PlayerScaleType.RESIZE_FIT_WIDTH;

    public GPUPlayerView(Context context) {
        this(context, null);
    }

    public GPUPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    public void setPlayerScaleType(PlayerScaleType playerScaleType) {
        this.playerScaleType = playerScaleType;
        requestLayout();
    }

    /**
     * Does nothing here; the library's view resumes its GL rendering in onResume.
     */
    public void onResume() {
    }
}
