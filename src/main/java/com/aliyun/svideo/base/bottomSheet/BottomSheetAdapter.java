/*
 * Shows a list of BottomSheetItem entries in a RecyclerView, one card per entry with its name and
 * drawable image. The adapter holds the caller's list and listener. onCreateViewHolder inflates a
 * card, and the holder looks up its three views once. onBindViewHolder fills those views for a
 * position, and a tap on the card passes that position and its item to the listener.
 */
package com.aliyun.svideo.base.bottomSheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;

import java.util.List;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.BottomSheetViewHolder>{

    private Context mContext;
    /**
     * The caller's list itself is kept, so getItemCount and binding read its current size and
     * entries.
     */
    private List<BottomSheetItem> mList;
    private OnBottomSheetItemClickListener mOnBottomSheetItemClickListener;

    public BottomSheetAdapter(Context mContext, List<BottomSheetItem> mList, OnBottomSheetItemClickListener mOnBottomSheetItemClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mOnBottomSheetItemClickListener = mOnBottomSheetItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
        holder.txt_item.setText(mList.get(position).getItemName());
        holder.img_logo.setImageResource(mList.get(position).getDrawableId());
        // The click reports the position this row was bound at, together with the list entry at
        // that index.
        holder.bottom_sheet_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnBottomSheetItemClickListener.onBottomSheetItemClick(position, mList.get(position));
            }
        });
    }

    @NonNull
    @Override
    public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_adapter, null);
        return new BottomSheetViewHolder(view);
    }

    /**
     * Caches the text, image and card views of one inflated row, so binding does no view lookups.
     */
    public class BottomSheetViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_item;
        private ImageView img_logo;
        private CardView bottom_sheet_item;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_item = itemView.findViewById(R.id.txt_item);
            img_logo = itemView.findViewById(R.id.img_logo);
            bottom_sheet_item = itemView.findViewById(R.id.bottom_sheet_item);
        }
    }

    /**
     * Implemented by the owner to react to a tap on a row.
     */
    public interface OnBottomSheetItemClickListener{
        void onBottomSheetItemClick(int position, BottomSheetItem bottomSheetItem);
    }
}
