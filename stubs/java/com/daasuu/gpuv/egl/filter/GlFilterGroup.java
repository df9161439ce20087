// Stand-in for GPUVideo-android (com.daasuu.gpuv), which is not served: a chain of filters.
package com.daasuu.gpuv.egl.filter;

import java.util.Arrays;
import java.util.Collection;

public class GlFilterGroup extends GlFilter {
    private final Collection<GlFilter> filters;

    public GlFilterGroup(GlFilter... glFilters) {
        this.filters = Arrays.asList(glFilters);
    }
}
