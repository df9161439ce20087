/*
 * A linear layout manager that snaps one item per page and reports the settled page to a listener.
 * The snap helper, page listener and attach listener are public fields that must be set before the
 * manager is attached, because onAttachedToWindow uses the first and third directly. Each scroll
 * call records its requested delta in scrollDelta.
 */
package com.galrifen.mastivideo.alivcsolution.view.video.videolist;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager {
    public PagerSnapHelper snapHelper;
    public OnPageSnapListener pageListener;
    public RecyclerView.OnChildAttachStateChangeListener attachListener;
    public int scrollDelta;

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    public interface OnPageSnapListener {
        void onPageSelected(int pos, boolean isBottom);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(this);
            if (null != snapView) {
                int position = getPosition(snapView);
                // The listener fires only when scrolling is idle and exactly one child is laid
                // out, meaning a single page fills the view. For example, with 10 items and a snap
                // to position 9, isBottom is true.
                if (null != pageListener && getChildCount() == 1) {
                    pageListener.onPageSelected(position, position == getItemCount() - 1);
                }
            }
        }
    }

    protected PagerLayoutManager() {
        // A null context is passed to the superclass.
        super(null);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // This holds the requested distance, not the distance the superclass actually consumed.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
