/*
 * Binds feed entries into full-width RecyclerView rows that show a video thumbnail, the poster's
 * avatar, username, description, full name and like count. onCreateViewHolder inflates the row and
 * fixes its size, and the holder finds the six views once. onBindViewHolder casts the item at the
 * position, fills the text, starts two Glide image loads and installs a click handler that passes
 * the view, position and item to the ItemClickListener.
 */
package app.sounds.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.R;
import com.galrifen.mastivideo.Home.Home_Get_Set;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.common.ItemClickListener;
import app.common.VideoApiHelper;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
    /**
     * Kept by reference rather than copied, and each element must be a Home_Get_Set for the cast
     * in onBindViewHolder to succeed.
     */
    public ArrayList<Object> items;
    public Context context;
    public ItemClickListener listener;

    public FeedAdapter(Context context, ArrayList<Object> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_layout_feed_item, parent, false);

        // Replaces the inflated layout params so each row spans the full width of the list and
        // takes its height from its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final int position) {
        // A non-recyclable holder is never reused for another position, so the click handler set
        // below stays tied to this item.
        holder.setIsRecyclable(false);
        final Home_Get_Set item = (Home_Get_Set) items.get(position);

        holder.username.setText(item.username);
        holder.description.setText(item.video_description);

        // Only a non-null, non-empty thumbnail URL is loaded; otherwise the ImageView keeps
        // whatever the layout set.
        if (item.thum != null && !item.thum.equals("")) {
            try {
                // The load bypasses the memory cache and shows black while loading, after a failed
                // load and when the model is null. Any exception while building or starting the
                // request is swallowed, so one bad row does not stop the rest of the bind.
                RequestBuilder<Drawable> glideRequest = Glide.with(context).load(item.thum)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(new ColorDrawable(context.getResources().getColor(R.color.black)))
                        .error(R.color.black)
                        .fallback(R.color.black);
                glideRequest.into(holder.videoThumb);
            } catch (Exception ignored) {
            }
        }

        // The avatar follows the same rule as the thumbnail: it is loaded only for a non-null,
        // non-empty URL, with the same black placeholder and the same exception handling.
        if (item.profile_pic != null && !item.profile_pic.equals("")) {
            try {
                RequestBuilder<Drawable> glideRequest = Glide.with(context).load(item.profile_pic)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(new ColorDrawable(context.getResources().getColor(R.color.black)))
                        .error(R.color.black)
                        .fallback(R.color.black);
                glideRequest.into(holder.profileImage);

            } catch (Exception ignored) {
            }

        }
        // Joins the first and last name with one space, so first name Ana and last name Lee give
        // "Ana Lee".
        holder.displayName.setText(item.first_name + " " + item.last_name);
        holder.likeCount.setText(VideoApiHelper.formatCount(item.like_count));

        holder.setClickListener(position, item, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage, videoThumb;
        public TextView username, description, displayName, likeCount;

        public FeedViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.user_image);
            videoThumb = itemView.findViewById(R.id.image);
            username = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.desc);
            displayName = itemView.findViewById(R.id.camper_name);
            likeCount = itemView.findViewById(R.id.likes);
        }

        /**
         * The handler captures position and item at bind time, and a tap reports them together
         * with the tapped view.
         */
        public void setClickListener(final int position, final Home_Get_Set item, final ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, item);
                }
            });
        }

    }
}
