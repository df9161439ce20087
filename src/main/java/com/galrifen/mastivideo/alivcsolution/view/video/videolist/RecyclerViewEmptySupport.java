/*
 * A RecyclerView that swaps visibility with a separate empty view depending on whether its adapter
 * has items. setAdapter moves a shared data observer to the new adapter and runs it once, so
 * visibility matches the new data at once.
 */
package com.galrifen.mastivideo.alivcsolution.view.video.videolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {

    public View emptyView;

    /**
     * Only the whole-data onChanged callback is overridden, so item range notifications leave
     * visibility as it is. Nothing happens until both an adapter and an empty view are present.
     */
    public AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }

        }
    };
    
    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The previous adapter, possibly the same one, stops reporting to this list first.
        if (null != getAdapter()) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (null != adapter) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Runs the check directly because registering an observer does not trigger it.
        dataObserver.onChanged();
    }

    /**
     * Setting the view does not refresh visibility; that waits for the next setAdapter or
     * onChanged.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
