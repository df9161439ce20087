/*
 * View pager whose swiping can be switched off: while pagingEnabled is false, both touch handlers
 * return false without calling the pager, so drags never change page and touches stay with the
 * child views.
 */
package com.galrifen.mastivideo.Main_Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class Custom_ViewPager extends ViewPager
{
    public boolean pagingEnabled;

    public Custom_ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Swiping stays on until setPagingEnabled(false) is called.
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (this.pagingEnabled)
        {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.pagingEnabled)
        {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled)
    {
        this.pagingEnabled = enabled;
    }
}
