/*
 * Displays inbox conversations in a RecyclerView with swipe-to-reveal rows, a name filter,
 * selection highlighting and relative timestamps. allItems holds the full list and filteredItems
 * the visible one; binding and item counts read filteredItems, which setItems and the filter
 * refill. Clicks on the row, long clicks and clicks on the action area go to three listener
 * interfaces with the position and row. dayOfMonth is captured at construction, and formatDate
 * uses it to label same-day and previous-day messages.
 */
package app.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.session.AppPrefs;
import app.pnd.adshandler.R;
import app.util.DateUtils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.galrifen.mastivideo.Inbox.Inbox_Get_Set;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> implements Filterable {

    public Context context;
    /**
     * Both lists are new lists filled from the caller's list, so later changes to that list are
     * not seen until setItems is called.
     */
    public ArrayList<Inbox_Get_Set> allItems = new ArrayList<>();
    public ArrayList<Inbox_Get_Set> filteredItems = new ArrayList<>();
    /**
     * Each row's id is looked up here to highlight it; setSelectedIds stores the given list
     * itself, not a copy.
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Applied to each row's swipe layout at bind time, so a change only reaches rows bound
     * afterwards, since setLockDrag does not notify.
     */
    public boolean lockDrag;

    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;
    public ItemMenuListener menuListener;

    /**
     * Day of month, 1 to 31, taken once when the adapter is built and not refreshed afterwards.
     */
    public Integer dayOfMonth = 0;


    public InboxAdapter(Context aContext,
                               ArrayList<Inbox_Get_Set> allItems,
                               ItemClickListener clickListener,
                               ItemLongClickListener longClickListener,
                               ItemMenuListener menuListener) {
        this.context = aContext;
        this.allItems.addAll(allItems);
        this.filteredItems.addAll(allItems);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.menuListener = menuListener;
        dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public void setSelectedIds(List<String> list) {
        this.selectedIds = list;
        notifyDataSetChanged();
    }

    public void setLockDrag(boolean lockDrag) {
        this.lockDrag = lockDrag;
    }

    /**
     * Clears and refills both lists, which also drops any active filter until it is applied again.
     */
    public void setItems(ArrayList<Inbox_Get_Set> items) {
        this.allItems.clear();
        this.filteredItems.clear();
        this.allItems.addAll(items);
        this.filteredItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                String charString = text.toString();
                ArrayList<Inbox_Get_Set> matches = new ArrayList<>();
                // An empty query restores all rows. Otherwise the match is a case-insensitive
                // substring of the name, so "an" matches both "Dana" and "ANNA".
                if (charString.isEmpty()) {
                    matches.addAll(allItems);
                } else {
                    for (Inbox_Get_Set row : allItems) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            matches.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // filteredItems is refilled in place, so the list object the adapter reads stays
                // the same.
                filteredItems.clear();
                filteredItems.addAll((ArrayList<Inbox_Get_Set>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public @NonNull InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params declared on the item's root are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, null);
        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        final int currentPosition = position;
        final Inbox_Get_Set item = filteredItems.get(currentPosition);
        if (item == null) {
            return;
        }
        if (item.getName() != null && !item.getName().isEmpty()) {
            holder.nameText.setText(item.getName());
        }
        if (item.getMsg() != null && !item.getMsg().isEmpty()) {
            holder.messageText.setText(item.getMsg());
        }

        if (item.getDate() != null && !item.getDate().isEmpty()) {
            holder.dateText.setText(formatDate(item.getDate()));
        }

        if (item.getPic() != null && !item.getPic().equals("")) {
            Picasso.get().load(item.getPic()).resize(100, 100).placeholder(R.drawable.ic_default_user_icon).into(holder.avatar);
        }

        // Status is turned into a string before comparing, so a numeric 0 and the string "0" both
        // give bold black text; any other status gives normal dark gray.
        if (("" + item.getStatus()).equals("0")) {
            holder.messageText.setTypeface(null, Typeface.BOLD);
            holder.messageText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.messageText.setTypeface(null, Typeface.NORMAL);
            holder.messageText.setTextColor(context.getResources().getColor(com.aliyun.svideo.base.R.color.dark_gray));
        }


        // Each bind closes the row's swipe layout, so a recycled holder does not appear already
        // swiped open.
        InboxViewHolder.getSwipeLayout(holder).close(true);
        if (lockDrag) {
            InboxViewHolder.getSwipeLayout(holder).setLockDrag(true);
        } else {
            InboxViewHolder.getSwipeLayout(holder).setLockDrag(false);
        }


        // Selection is matched by id, so the highlight follows the conversation even when
        // filtering changes its position.
        if (selectedIds.contains(item.getId())) {
            InboxViewHolder.getContentLayout(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.matisse_selected_item));
        } else {
            InboxViewHolder.getContentLayout(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }


        // Listeners are replaced on every bind and capture this bind's position, which is an index
        // into filteredItems, not allItems.
        InboxViewHolder.getContentLayout(holder).setOnClickListener(view -> dispatchClick(currentPosition, item, view));
        InboxViewHolder.getContentLayout(holder).setOnLongClickListener(view -> dispatchLongClick(currentPosition, item, view));
        InboxViewHolder.getActionLayout(holder).setOnClickListener(view -> dispatchMenuClick(currentPosition, item, view));
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    private void dispatchClick(int position, Inbox_Get_Set model, View view) {
        clickListener.onItemClick(position, model);
    }

    private boolean dispatchLongClick(int position, Inbox_Get_Set model, View view) {
        longClickListener.onItemLongClick(position, model);
        // Returning true consumes the long press, so a normal click does not follow it.
        return true;
    }

    private void dispatchMenuClick(int position, Inbox_Get_Set model, View view) {
        menuListener.onItemMenuClick(position, model);
    }

    public interface ItemClickListener {
        void onItemClick(int position, Inbox_Get_Set inbox_get_set);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, Inbox_Get_Set inbox_get_set);
    }

    public interface ItemMenuListener {
        void onItemMenuClick(int position, Inbox_Get_Set inbox_get_set);
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nameText, messageText, dateText;
        public SwipeRevealLayout swipeLayout;
        public RelativeLayout contentLayout, actionLayout;

        public InboxViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.ivAvatar);
            this.nameText = view.findViewById(R.id.name);
            this.messageText = view.findViewById(com.appnext.R.id.message);
            this.dateText = view.findViewById(R.id.date);
            this.swipeLayout = view.findViewById(R.id.swipeLayout);
            this.contentLayout = view.findViewById(R.id.contentLayout);
            this.actionLayout = view.findViewById(R.id.actionLayout);
        }

        public static RelativeLayout getActionLayout(InboxViewHolder inboxViewHolder) {
            return inboxViewHolder.actionLayout;
        }

        public static RelativeLayout getContentLayout(InboxViewHolder inboxViewHolder) {
            return inboxViewHolder.contentLayout;
        }

        public static SwipeRevealLayout getSwipeLayout(InboxViewHolder inboxViewHolder) {
            return inboxViewHolder.swipeLayout;
        }
    }

    /**
     * Returns a clock time, "Yesterday" or a full date, depending on the message's age and its
     * leading day digits. A string that fails to parse leaves time at 0 and date null; elapsed is
     * then over two days, and the result is an empty string.
     */
    public String formatDate(String dateString) {
        long current = System.currentTimeMillis();
        Date date = null;
        long time = 0;
        try {
            date = AppPrefs.dateFormat.parse(dateString);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Elapsed milliseconds: 86400000 is one day and 172800000 is two days.
        long elapsed = current - time;
        int day;
        // the first two characters of the date string are compared with the day of month
        if (elapsed < 86400000) {
            // For example, on the 15th a message less than a day old starting "15" gives a time
            // such as 09:05 PM, while one starting "14" gives Yesterday.
            day = Integer.parseInt(dateString.substring(0, 2));
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            if (dayOfMonth.intValue() == day) {
                return timeFormat.format(date);
            }
            if (dayOfMonth.intValue() - day == 1) {
                return "Yesterday";
            }
        } else if (elapsed < 172800000) {
            // Between one and two days old, only a day difference of exactly 1 gives Yesterday.
            // For example, a message from the 13th seen on the 15th falls through to the full
            // date.
            day = Integer.parseInt(dateString.substring(0, 2));
            int difference = dayOfMonth.intValue() - day;
            if (difference == 1) {
                return "Yesterday";
            }
        }
        // Used for messages two or more days old and for those that matched neither earlier case.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT);
        return date != null ? dateFormat.format(date) : "";
    }
}
