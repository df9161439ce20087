/*
 * Lays out sound categories as titled rows, each holding a horizontal grid of that category's
 * sounds built with SoundsCarouselAdapter. A tap on any sound goes to one OnCategoryClickListener,
 * with the sound's position inside its category rather than the category's index.
 */
package app.sounds.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public CategoryAdapter.OnCategoryClickListener listener;
    public ArrayList<SoundCategory> categories;
    public Context context;

    public CategoryAdapter(Context context, ArrayList<SoundCategory> categories, CategoryAdapter.OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {

        // Each bind builds a new inner adapter, layout manager and snap helper for the row.
        holder.setIsRecyclable(false);

        SoundCategory category = categories.get(position);
        holder.titleView.setText(category.title);

        SoundsCarouselAdapter adapter = new SoundsCarouselAdapter(context, category.sounds,
                new SoundsCarouselAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Sounds_GetSet sound) {
                listener.onItemClick(v, pos, sound);
            }
        });

        GridLayoutManager layoutManager;
        // For a horizontal grid the span count is the number of rows. One or two sounds use that
        // many rows, and three or more use three. Seven sounds fill three rows over three columns,
        // with the last column holding one; an empty category also gets three.
        if (category.sounds.size() == 1){
            layoutManager = new GridLayoutManager(context, 1);
        } else if (category.sounds.size() == 2) {
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            layoutManager = new GridLayoutManager(context, 3);
        }
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        holder.soundsList.setLayoutManager(layoutManager);
        holder.soundsList.setAdapter(adapter);

        // Snaps the list after a fling so the item nearest the center settles centered.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(holder.soundsList);
    }



    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_categories, viewGroup, false);

        return new CategoryAdapter.CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Same shape as the inner adapter's callback, so clicks pass through unchanged.
     */
    public interface OnCategoryClickListener {
        void onItemClick(View view, int position, Sounds_GetSet sound);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView soundsList;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            soundsList = itemView.findViewById(R.id.items_list);
        }
    }
}
