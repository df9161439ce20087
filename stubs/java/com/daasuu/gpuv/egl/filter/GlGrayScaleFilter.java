// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: the library's filter that
// turns the picture grey; the stand-in draws nothing.
package com.daasuu.gpuv.egl.filter;

public class GlGrayScaleFilter extends GlFilter {
}
