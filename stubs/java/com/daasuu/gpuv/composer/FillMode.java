// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: how the video fills the
// output size.
package com.daasuu.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
