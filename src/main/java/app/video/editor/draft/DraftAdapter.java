/*
 * Lists saved drafts in a RecyclerView, one row per DraftItem, and reports taps and long presses
 * back to the caller. Each bind highlights the row when its file path is in selectedPaths and
 * loads a thumbnail from the file with Glide. It shows title, subtitle and detail only when they
 * are non-empty, and writes the creation time and file size. setSelectedPaths swaps the selection
 * and rebinds every row.
 */
package app.video.editor.draft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import app.util.DateUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {

    public Context context;
    /**
     * Matched against filePath with contains, so items sharing a path highlight together; it
     * starts empty, so no row starts highlighted.
     */
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Held by reference and must not be null, because getItemCount reads its size.
     */
    public ArrayList<DraftItem> items;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, DraftItem draftItem,View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, DraftItem draftItem);
    }

    public DraftAdapter(Context context, ArrayList<DraftItem> list, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.context = context;
        this.items = list;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ve_layout_video_draft_item, null);
        return new DraftViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        final DraftItem item = items.get(position);

        // Highlight if selected
        if (selectedPaths.contains(item.filePath)) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.ve_color000000_50));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Thumbnail
        Uri uri = Uri.fromFile(new File(item.filePath));
        Glide.with(context).load(uri).into(holder.thumbnail);

        // Optional labels
        if (!TextUtils.isEmpty(item.title)) {
            // An empty or null text hides the view with GONE, so it takes no space instead of
            // showing blank.
            holder.titleText.setText(item.title);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.subtitle)) {
            holder.subtitleText.setText(item.subtitle);
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.detail)) {
            holder.detailText.setText(item.detail);
            holder.detailText.setVisibility(View.VISIBLE);
        } else {
            holder.detailText.setVisibility(View.GONE);
        }

        // Creation time and file size
        String time = !TextUtils.isEmpty(item.createdTime) ? DateUtils.formatTimestamp(Long.parseLong(item.createdTime)) : "";
        // File.length gives 0 for a missing file, so a deleted draft shows a zero size rather than
        // failing.
        String sizeStr = DateUtils.formatFileSize(new File(item.filePath).length());
        holder.durationText.setText(time + " | " + sizeStr);

        holder.titleText.setText(item.title);
        if (TextUtils.isEmpty(item.title)) {
            holder.titleText.setText(item.title);
        }
        // Bind click listeners
        holder.bindClickListeners(position, item, clickListener);
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        // The list is replaced, not copied, and notifyDataSetChanged rebinds all rows so the
        // highlights match it.
        this.selectedPaths = selectedPaths;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView titleText, subtitleText, detailText, durationText, actionText;
        public RelativeLayout container;

        public DraftViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(com.aliyun.svideo.base.R.id.thumb_image);
            titleText = itemView.findViewById(R.id.title_text);
            subtitleText = itemView.findViewById(R.id.subtitle_text);
            detailText = itemView.findViewById(R.id.detail_text);
            durationText = itemView.findViewById(R.id.duration_text);
            actionText = itemView.findViewById(R.id.action_text);
            container = itemView.findViewById(R.id.root_container);
        }

        /**
         * Called on every bind, so each setter replaces the listeners of the recycled row;
         * position is the one at bind time.
         */
        public void bindClickListeners(int position, DraftItem draftItem, OnItemClickListener clickListener) {
            itemView.setOnClickListener(v -> clickListener.onItemClick(position, draftItem,v));
            itemView.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so no click follows it;
                // longClickListener must be non-null.
                longClickListener.onItemLongClick(position, draftItem);
                return true;
            });
            // The row and actionText go to the same listener; the passed view tells them apart.
            actionText.setOnClickListener(v -> clickListener.onItemClick(position, draftItem,v));
        }
    }
}
