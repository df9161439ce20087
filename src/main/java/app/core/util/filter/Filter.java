/*
 * Lists the filters the preview screen offers and maps each one to the GL filter that draws it.
 * createFilterList returns the constants in declaration order, so a position in that list equals
 * the constant's ordinal.
 */
package app.core.util.filter;

import android.content.Context;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter;
import com.daasuu.gpuv.egl.filter.GlInvertFilter;
import com.daasuu.gpuv.egl.filter.GlSepiaFilter;

import java.util.Arrays;
import java.util.List;

/**
 * Filters offered on the preview screen. NONE comes first, so index 0 means "no filter".
 */
public enum Filter {
    NONE,
    GRAY_SCALE,
    SEPIA,
    INVERT;

    public static List<Filter> createFilterList() {
        // Arrays.asList returns a fixed-size list, so calling add or remove on it throws.
        return Arrays.asList(Filter.values());
    }

    public static GlFilter createGlFilter(Filter filter, Context context) {
        // Every call builds a new filter instance. NONE, and any constant without its own case,
        // falls to the base GlFilter.
        switch (filter) {
            case GRAY_SCALE:
                return new GlGrayScaleFilter();
            case SEPIA:
                return new GlSepiaFilter();
            case INVERT:
                return new GlInvertFilter();
            default:
                return new GlFilter();
        }
    }
}
