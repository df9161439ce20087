/*
 * Binds a list of challenge entries into RecyclerView rows that each show an image, a full name
 * and a video count. The adapter inflates one row layout, and its holder looks up the three views
 * once. Each bind fills those views from the item at that position and installs a click handler
 * that reports the view, position and item to the shared ItemClickListener.
 */
package app.sounds.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.common.ItemClickListener;

import java.util.ArrayList;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
    /**
     * Held by reference, not copied, and every element must be a ChallengeItem or the cast in
     * onBindViewHolder throws.
     */
    public ArrayList<Object> items;
    public Context context;
    public ItemClickListener listener;

    public ChallengeAdapter(Context context, ArrayList<Object> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_challenges_item, parent, false);

        return new ChallengeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChallengeViewHolder holder, final int position) {
        // Holders are kept out of the recycle pool, so a holder is never rebound to another
        // position and the position and item captured by its click handler stay matched to its
        // views.
        holder.setIsRecyclable(false);
        final ChallengeItem item = (ChallengeItem) items.get(position);

        // A null or empty URL skips the load and leaves the image as the layout defines it.
        if (item.imageUrl != null && !item.imageUrl.equals("")) {
            Uri imageUri = Uri.parse(item.imageUrl);
            holder.thumbnail.setImageURI(imageUri);
        }

        // Joins the first and last name with one space, so first name Ana and last name Lee give
        // "Ana Lee".
        holder.title.setText(item.firstName + " " + item.lastName);
        // A count of 12 is shown as "12 (Videos)".
        holder.subtitle.setText(item.videoCount + " (Videos)");

        holder.setClickListener(position, item, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView title, subtitle;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.name);
            subtitle = itemView.findViewById(R.id.count);
        }

        /**
         * The handler captures position and item at bind time, and a tap passes them on together
         * with the tapped view.
         */
        public void setClickListener(final int position, final Object item, final ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, item);
                }
            });
        }

    }

}
