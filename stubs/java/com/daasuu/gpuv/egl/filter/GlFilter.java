// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: the base GL filter; the
// stand-in draws nothing.
package com.daasuu.gpuv.egl.filter;

public class GlFilter {
}
