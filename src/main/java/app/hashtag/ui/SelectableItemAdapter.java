/*
 * Shows interest items as image cards that the user can select and deselect, using two lists:
 * items, the rows shown, and selectedItems, the ones chosen. The constructor and setItems fill
 * both lists with every item, so all cards start out selected. A tap on a card's container calls
 * toggleSelection, which flips that item's membership and recolors the card at once.
 * onBindViewHolder recomputes the colors from selectedItems whenever a row is bound. Callers read
 * the current choice through getSelectedItems.
 */
package app.hashtag.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import d.s.b.interests.InterestsResponse.InterestItem;
import app.pnd.adshandler.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<SelectableItemAdapter.ItemViewHolder> {


    public Context context;

    /**
     * Both lists belong to the adapter and are filled by copying references, so later changes to
     * the caller's list do not reach them.
     */
    public List<InterestItem> items = new ArrayList<>();
    public List<InterestItem> selectedItems = new ArrayList<>();

    public SelectableItemAdapter(Context context, List<InterestItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.selectedItems.addAll(items);

    }


    /**
     * Membership uses the list's equals-based contains and remove, so two equal InterestItem
     * objects count as the same selection. For example, with every item selected, the first tap on
     * a card removes it and paints it unselected, and a second tap adds it back at the end of
     * selectedItems.
     */
    private void toggleSelection(int pos, ItemViewHolder holder, View view) {
        if (selectedItems.contains(items.get(pos))) {
            selectedItems.remove(items.get(pos));
            holder.setSelectedState(context, false);

        } else {
            selectedItems.add(items.get(pos));
            holder.setSelectedState(context, true);
        }
    }


    /**
     * Returns the live list, not a copy, so the caller also sees later toggles and setItems
     * resets.
     */
    public List<InterestItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String tag = items.get(position).getInterestName();
        // Only names holding "&amp;" are decoded, so "Food &amp; Drink" shows as "Food & Drink".
        // Names without it are shown as received.
        if (tag.contains("&amp;")) {
            tag = Html.fromHtml(tag).toString();
        }
        holder.getTitleView().setText(tag);
        Picasso.get().load(items.get(position).getImageUrl()).fit().into(holder.getThumbView());
        // The state is set on every bind because a recycled holder may still show the colors of
        // the row it held before.
        if (selectedItems.contains(items.get(position))) {
            holder.setSelectedState(context, true);
        } else {
            holder.setSelectedState(context, false);
        }


        // The position captured at bind time picks which item the tap toggles.
        holder.getContainerView().setOnClickListener(v -> toggleSelection(position, holder, v));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_layout, null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the contents, reselects every new item and drops any earlier choices before
     * redrawing all rows.
     */
    public void setItems(List<InterestItem> items) {
        this.items.clear();
        this.selectedItems.clear();

        this.items.addAll(items);
        this.selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbView;
        public RelativeLayout containerView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            // init views
            titleView = itemView.findViewById(R.id.title);
            thumbView = itemView.findViewById(R.id.thumb);
            containerView = itemView.findViewById(R.id.container);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getThumbView() {
            return thumbView;
        }

        public RelativeLayout getContainerView() {
            return containerView;
        }

        /**
         * Selected cards get deep white text on a blue tint; unselected cards get black text on a
         * light white tint.
         */
        public void setSelectedState(Context context, boolean state) {
            if (state) {
                titleView.setTextColor(context.getResources().getColor(R.color.deep_white));
                containerView.getBackground().setTint(context.getResources().getColor(com.aliyun.svideo.base.R.color.blue_19));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.black));
                containerView.getBackground().setTint(context.getResources().getColor(R.color.light_white));

            }
        }
    }
}
