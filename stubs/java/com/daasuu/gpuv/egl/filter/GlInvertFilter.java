// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: the library's filter that
// inverts the colours; the stand-in draws nothing.
package com.daasuu.gpuv.egl.filter;

public class GlInvertFilter extends GlFilter {
}
