/*
 * A pull-to-refresh container for a video list that takes over a touch gesture only when its child
 * is scrolled to the top and the finger has moved down. It records the start point on each down
 * event and keeps the intercept decision until the gesture ends.
 */
package com.galrifen.mastivideo.alivcsolution.view.video.videolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class AlivcSwipeRefreshLayout extends SwipeRefreshLayout {
    public boolean mIntercept;
    public float mStartX;
    public float mStartY;

    public AlivcSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base class still sees every event, but its return value is ignored; only mIntercept
        // decides.
        super.onInterceptTouchEvent(event);
        if (canChildScrollUp()) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mStartX = event.getX();
                mIntercept = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIntercept = false;
                break;
            case MotionEvent.ACTION_UP:
                mIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceY = (event.getY() - mStartY);

                // Any downward movement starts interception, even a small one. For example, a down
                // at y=300 and a move to y=305 give distanceY 5, so the gesture goes to the
                // refresh layout. A later upward move does not clear the flag; only up, cancel or
                // a new down do.
                if (distanceY > 0) {
                    mIntercept = true;
                }
                break;
            default: 
                break;
        }
        return mIntercept;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
