/*
 * Shows a list of HashTag names as clickable text rows and reports each tapped tag to the
 * OnTagClickListener given to the constructor. The adapter keeps the caller's list itself rather
 * than a copy, so getItemCount and binding read whatever that list holds at the time.
 * onCreateViewHolder inflates one row layout, TagViewHolder looks up its title view once, and
 * onBindViewHolder fills it and attaches the click handler.
 */
package app.hashtag.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import java.util.ArrayList;
import java.util.List;

public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.TagViewHolder> {


    public Context context;

    public List<HashTag> tags;

    public OnTagClickListener listener;

    public List<HashTag> unusedItems = new ArrayList<>();

    public HashTagAdapter(Context context, List<HashTag> tags, OnTagClickListener listener) {
        this.context = context;
        this.tags = tags;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.getNameView().setText(tags.get(position).getName());
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the HashTag at the position captured when this row was bound,
                // read from the shared tags list at click time.
                listener.onTagClick(tags.get(position));

            }
        });
    }


    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hasttag_layout, null));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }


    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);

            // init views
            nameView = itemView.findViewById(R.id.title);

        }

        public TextView getNameView() {
            return nameView;
        }


    }

    /**
     * Implemented by the screen that owns the adapter; it receives the tapped tag and decides what
     * to do with it.
     */
    public interface OnTagClickListener {
        void onTagClick(HashTag hashTag);
    }
}
