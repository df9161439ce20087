// Stand-in for lzyzsd circleprogress DonutProgress, which is not served: a plain circular progress spinner.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar here; the library's is a custom View.
 */
public class DonutProgress extends ProgressBar {

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
