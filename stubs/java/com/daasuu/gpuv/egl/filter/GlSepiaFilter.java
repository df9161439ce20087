// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: the library's filter that
// gives the picture a sepia tone; the stand-in draws nothing.
package com.daasuu.gpuv.egl.filter;

public class GlSepiaFilter extends GlFilter {
}
