/*
 * Shows draft videos as grid cells, each with a thumbnail that Glide loads from the item's file
 * and an overlay shown while the item is selected. Selection state lives in each DraftItem's
 * selected flag. setItemSelected keeps selectedCount in step with those flags, and clearSelection
 * resets both; each of them redraws the whole list. Taps on the cell or its play area, and long
 * taps, go with the bound position and item to listeners supplied at construction, so the owner
 * decides what each gesture means.
 */
package draft.video.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;

import com.bumptech.glide.Glide;

import app.video.editor.draft.DraftItem;

import java.io.File;
import java.util.ArrayList;

public class DraftVideosAdapter extends RecyclerView.Adapter<DraftVideosAdapter.DraftVideoHolder> {

    public Context context;

    public ArrayList<DraftItem> dataList;

    /**
     * Running count of selected items. Only setItemSelected and clearSelection change it, so
     * setting DraftItem.selected anywhere else is not reflected here.
     */
    public int selectedCount = 0;

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;


    public DraftVideosAdapter(Context context, ArrayList<DraftItem> trendingVideos, OnItemClickListener itemClickListener,OnItemLongClickListener OnItemLongClickListener) {
        this.context = context;
        this.dataList = trendingVideos;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = OnItemLongClickListener;
        this.selectedCount = 0;
    }

    @Override
    public DraftVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so its layout params are set by hand: fill the
        // cell's width and wrap its height.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.draft_video_item, null);
        view.setLayoutParams(
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        DraftVideoHolder exploreVideoHolder = new DraftVideoHolder(view);

        return exploreVideoHolder;
    }

    @Override
    public void onBindViewHolder(DraftVideoHolder holder, int position) {
        DraftItem item = dataList.get(position);
        // Marks the holder as not recyclable, so RecyclerView keeps it out of the reuse pool while
        // the flag is set.
        holder.setIsRecyclable(false);

        if (item.selected) {
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }

        // A failure to start the thumbnail load is only printed, and the listeners below are still
        // bound.
        try {
            Glide.with(context).load(Uri.fromFile(new File(item.filePath))).into(holder.thumbImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.bind(position, item, itemClickListener);
    }


    /**
     * Clears every item's flag and the count together so the two stay consistent. The action
     * mode's destroy callback calls this.
     */
    public void clearSelection() {
        selectedCount = 0;
        for (DraftItem dataItem : dataList) {
            dataItem.selected = false;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DraftItem item, View view);
    }
    public interface OnItemLongClickListener{
        void onItemLongClick(int position, DraftItem item, View view);
    }

    @Override
    public int getItemCount() {
        return (dataList.size());
    }

    /**
     * The count is adjusted by one and clamped to 0..size rather than recounted. Example: with 3
     * items all selected, selecting item 0 again raises the count to 4, and the clamp brings it
     * back to 3.
     */
    public void setItemSelected(int position, boolean isSelected) {
        dataList.get(position).selected = isSelected;
        if (isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        selectedCount = selectedCount < 0 ? 0 : selectedCount;
        selectedCount = selectedCount > dataList.size() ? dataList.size() : selectedCount;
        notifyDataSetChanged();
    }

    /**
     * Flips one item's flag through setItemSelected so the count follows it.
     */
    public void toggleItemSelected(int position) {
        setItemSelected(position, !dataList.get(position).selected);
    }

    public class DraftVideoHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;

        public RelativeLayout clickArea;

        public RelativeLayout selectLayout;

        public DraftVideoHolder(View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.thumb_image);
            clickArea = itemView.findViewById(R.id.play_image);
            selectLayout = itemView.findViewById(R.id.rl_select);

        }

        /**
         * Both the whole cell and the play area call the same click listener, passing the view
         * that was tapped. The listener tells them apart by view id. The position and item are
         * captured at bind time.
         */
        public void bind(final int position, final DraftItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(position, item, v);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item, v);
                }
            });
        }
    }

    /**
     * Replaces the shown list reference and redraws everything.
     */
    public void updateList (ArrayList<DraftItem> data){
        this.dataList = data;
        notifyDataSetChanged();
    }
}
