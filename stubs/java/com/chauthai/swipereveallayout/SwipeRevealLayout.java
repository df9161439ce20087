// Stand-in for chauthai SwipeRevealLayout, which is not served: a FrameLayout whose second (main) child slides left to reveal the first (secondary) child.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private boolean lockDrag;
    private boolean opened;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animation) {
        opened = true;
        slideMain(animation);
    }

    public void close(boolean animation) {
        opened = false;
        slideMain(animation);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    private void slideMain(boolean animation) {
        if (getChildCount() < 2) {
            return;
        }
        View main = getChildAt(1);
        float target = opened ? -getChildAt(0).getWidth() : 0;
        if (animation) {
            main.animate().translationX(target).setDuration(200).start();
        } else {
            main.animate().cancel();
            main.setTranslationX(target);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return true;
        }
        // The main child snaps fully open or closed once a move passes the touch slop, instead of
        // following the finger as the library's drag does; a left swipe opens and a right swipe
        // closes, with no other drag edge.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                if (dx < 0) {
                    open(true);
                } else {
                    close(true);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
