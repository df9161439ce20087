/*
 * Binds the filter list to rows of name text and colours the row whose position equals
 * Preview_Video_A.selectedFilter white and the rest grey. A tap passes the view, the position and
 * the filter to the listener given at construction. The adapter never changes the selection
 * itself, so the host must update selectedFilter and rebind for the highlight to move.
 */
package app.core.util.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.galrifen.mastivideo.Video_Recording.Preview_Video_A;

import java.util.List;

/**
 * Horizontal list of filter names. The entry at Preview_Video_A.selectedFilter is highlighted.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public Context context;
    public List<Filter> filters;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Filter filterItem);
    }

    public FilterAdapter(Context context, List<Filter> filters, OnItemClickListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Filter filter = filters.get(position);
        // "GRAY_SCALE" shows as "GRAY SCALE".
        holder.filterName.setText(filter.name().replace("_", " "));
        // Compares a position in this list with selectedFilter, so the list must be in the same
        // order as the one the selection was set from.
        holder.filterName.setTextColor(position == Preview_Video_A.selectedFilter ? Color.WHITE : Color.GRAY);
        // Binding a recycled row sets a new click listener, which replaces the one from its
        // previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time. It stays correct only while the list
                // is not reordered without a rebind.
                listener.onItemClick(view, position, filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView filterName;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            filterName = itemView.findViewById(R.id.filter_name);
        }
    }
}
