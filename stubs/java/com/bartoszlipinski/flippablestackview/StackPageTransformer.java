// Stand-in for FlippableStackView's StackPageTransformer, which is not served: scales and fades the pages behind the current one.
package com.bartoszlipinski.flippablestackview;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StackPageTransformer implements ViewPager.PageTransformer {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum Gravity {
        TOP, CENTER, BOTTOM
    }

    private final float currentPageScale;
    private final float topStackedScale;

    public StackPageTransformer(float currentPageScale, float topStackedScale) {
        this.currentPageScale = currentPageScale;
        this.topStackedScale = topStackedScale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Only scales, never shifts pages, so the stack does not fan out as the library's does.
        float scale = position < 0 ? currentPageScale : Math.max(topStackedScale, currentPageScale - position * (currentPageScale - topStackedScale));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(position < -1 ? 0f : 1f);
    }
}
