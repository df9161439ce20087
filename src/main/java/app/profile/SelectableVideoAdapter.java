/*
 * Binds each Home_Get_Set in the caller's list to a grid cell with its thumbnail, formatted view
 * count and a selection overlay. toggleSelected, getSelectedCount and clearSelection read and
 * write the same objects the caller holds. Taps and long presses are passed on with the holder's
 * current position, the bound video and the clicked view.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.R;

import app.common.VideoApiHelper;

import java.util.ArrayList;

/**
 * Grid of video thumbnails with their view counts. The caller's list is kept by reference, so the
 * caller refills it and notifies. Selection lives in each video's isSelect flag and shows as an
 * overlay on the cell.
 */
public class SelectableVideoAdapter extends RecyclerView.Adapter<SelectableVideoAdapter.VideoViewHolder> {
    public Context context;
    public ArrayList<Home_Get_Set> videos;
    public OnItemClickListener clickListener;
    /**
     * Both listeners are called without a null check, so callers must pass non-null ones.
     */
    public OnItemLongClickListener longClickListener;

    public SelectableVideoAdapter(Context context, ArrayList<Home_Get_Set> videos, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Home_Get_Set video = videos.get(position);
        // The thumbnail is loaded only when thum is non-null and non-empty.
        if (video.thum != null && !video.thum.equals("")) {
            Glide.with(context).load(video.thum).centerCrop().into(holder.thumbnail);
        }
        // The raw view_count goes through VideoApiHelper.formatCount for display.
        holder.viewCount.setText(VideoApiHelper.formatCount(video.view_count));
        // The overlay is set from isSelect on every bind, so a recycled cell shows the state of
        // its new item.
        holder.selectedOverlay.setVisibility(video.isSelect ? View.VISIBLE : View.GONE);

        // getAdapterPosition is read at click time, so the position stays current after items
        // move; the video is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(holder.getAdapterPosition(), video, v));
        holder.itemView.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(holder.getAdapterPosition(), video, v);
            // Returning true consumes the long press, so it does not also fire the tap.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Flips the flag on the shared item and redraws only that cell.
     */
    public void toggleSelected(int position) {
        videos.get(position).isSelect = !videos.get(position).isSelect;
        notifyItemChanged(position);
    }

    /**
     * Scans the whole list on each call; an empty list gives 0.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Home_Get_Set video : videos) {
            if (video.isSelect) count++;
        }
        return count;
    }

    /**
     * A full refresh is needed because any cell may have been showing an overlay.
     */
    public void clearSelection() {
        for (Home_Get_Set video : videos) {
            video.isSelect = false;
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Home_Get_Set video, View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Home_Get_Set video, View view);
    }

    /**
     * Only caches the three child views of a cell, so binding does not have to look them up again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView viewCount;
        public View selectedOverlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumb_image);
            viewCount = itemView.findViewById(R.id.view_txt);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        }
    }
}
