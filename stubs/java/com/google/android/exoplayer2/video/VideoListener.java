// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.video), which is not served: video
// callbacks, all default methods as in the library.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
