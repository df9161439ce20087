// Stand-in for android-simple-tooltip's SimpleTooltipUtils, which is not served.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.res.Resources;

public class SimpleTooltipUtils {

    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
