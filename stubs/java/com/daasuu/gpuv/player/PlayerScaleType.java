// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: how GPUPlayerView scales
// the video.
package com.daasuu.gpuv.player;

public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT,
    RESIZE_NONE
}
