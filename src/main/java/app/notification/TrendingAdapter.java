/*
 * RecyclerView adapter for notification rows of type comment, like or follow. Each row shows an
 * avatar, a message with the username in bold, a follow button and an optional date header. Which
 * row shows a header depends on the positionByDate map, which is filled as rows are bound and is
 * cleared whenever setItems or setFollowingIds replaces the data. Clicks are reported through
 * OnItemClickListener with one of the two action codes.
 */
package app.notification;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {
  public ArrayList<TrendingItem> items;

  public OnItemClickListener clickListener;
  public Context context;

  public ArrayList<String> followingIds;

  /**
   * Action codes passed to onItemClick: the follow button sends actionFollow when its text matches
   * the follow string and actionUnfollow otherwise.
   */
  public static int actionUnfollow = 1;
  public static int actionFollow = 2;

  public interface OnItemClickListener {
    void onItemClick(View view, int position, TrendingItem item, int action);
  }

  public class TrendingViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView avatar;
    public TextView username, message, followButton, dateLabel;

    public TrendingViewHolder(View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.avatar);
      username = itemView.findViewById(R.id.username);
      message = itemView.findViewById(com.appnext.R.id.message);
      followButton = itemView.findViewById(R.id.followButton);
      dateLabel = itemView.findViewById(R.id.dateLabel);
    }

    public void bindActions(
        final int position, final TrendingItem item, final OnItemClickListener listener) {

      itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // A tap on the row itself always reports actionFollow.
              listener.onItemClick(view, position, item, actionFollow);
            }
          });

      followButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The decision rests on the button's displayed text, compared case-insensitively
              // after trimming, so any text other than the follow string counts as unfollow.
              if (followButton
                  .getText()
                  .toString()
                  .trim()
                  .equalsIgnoreCase(context.getString(R.string.follow))) {
                listener.onItemClick(view, position, item, actionFollow);
              } else {
                listener.onItemClick(view, position, item, actionUnfollow);
              }
            }
          });
    }
  }

  /**
   * Maps a formatted date to the position of the first row bound with that date, and that row
   * alone shows the header. Example: binding row 0 with date D stores D→0 and shows the header;
   * row 1 with D finds 0 ≠ 1 and hides it; rebinding row 0 matches and shows it again.
   */
  public HashMap<String, Integer> positionByDate = new HashMap<>();

  public TrendingAdapter(
      Context context, ArrayList<TrendingItem> trendingNotifications, OnItemClickListener listener) {
    this.context = context;
    items = trendingNotifications;
    clickListener = listener;
  }

  /**
   * The username is placed into the markup as-is. For example, "user1" and "liked your video" give
   * "<b>user1</b> liked your video".
   */
  public final String buildHtmlMessage(String username, String message) {
    return "<b>" + username + "</b> " + message;
  }

  @Override
  public void onBindViewHolder(TrendingViewHolder holder, int position) {
    // Keeps this holder out of the recycled pool, so a bind never starts from a row holding
    // another item's visibility or text.
    holder.setIsRecyclable(false);
    TrendingItem item = items.get(position);
    holder.username.setText(item.username);
    // With a null or empty URL the avatar is left as the layout sets it.
    if (item.avatarUrl != null && !item.avatarUrl.equals("")) {
      Uri uri = Uri.parse(item.avatarUrl);
      holder.avatar.setImageURI(uri);
    }
    // Type matching ignores case. Comment and like rows always show the button with its layout
    // text.
    if (item.type.equalsIgnoreCase(NotificationType.COMMENT)) {
      holder.message.setText(
          Html.fromHtml(buildHtmlMessage(item.username, context.getString(R.string.commented_on_video))));
      holder.followButton.setVisibility(View.VISIBLE);

    } else if (item.type.equalsIgnoreCase(NotificationType.LIKE)) {
      holder.message.setText(
          Html.fromHtml(buildHtmlMessage(item.username, context.getString(R.string.liked_your_video))));
      holder.followButton.setVisibility(View.VISIBLE);
    } else if (item.type.equalsIgnoreCase(NotificationType.FOLLOW)) {
      holder.message.setText(
          Html.fromHtml(buildHtmlMessage(item.username, context.getString(R.string.following_you))));
      // A follow notification from someone already followed hides the button, and with no
      // followingIds the button is always shown.
      if (followingIds != null && followingIds.contains(item.userId)) {
        holder.followButton.setVisibility(View.INVISIBLE);
      } else {
        holder.followButton.setVisibility(View.VISIBLE);
        holder.followButton.setText(context.getString(R.string.follow));
      }
    }

    // The date header is shown only on the first item bound for each date
    String date = DateUtils.convertDate(item.date, DateUtils.DATE_TIME_FORMAT);
    // The Integer from the map is unboxed here; containsKey is checked first, so get never returns
    // null at this point.
    if (positionByDate.containsKey(date) && positionByDate.get(date) == position) {
      holder.dateLabel.setVisibility(View.VISIBLE);
      if (DateUtils.isToday(date)){
        holder.dateLabel.setText(context.getString(R.string.today));
      }else{
        holder.dateLabel.setText(date);
      }
    } else if (!positionByDate.containsKey(date)) {
      holder.dateLabel.setVisibility(View.VISIBLE);
      if (DateUtils.isToday(date)){
        holder.dateLabel.setText(context.getString(R.string.today));
      }else{
        holder.dateLabel.setText(date);
      }
      positionByDate.put(date, position);
    } else {
      holder.dateLabel.setVisibility(View.GONE);
    }
    holder.bindActions(position, items.get(position), clickListener);
  }

  @Override
  public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_trending_notification_item, parent, false);
    TrendingViewHolder vh = new TrendingViewHolder(v);
    return vh;
  }

  /**
   * Clearing the map before the full refresh lets date headers be reassigned from scratch.
   */
  public void setFollowingIds(ArrayList<String> followingIds) {
    this.followingIds = followingIds;
    positionByDate.clear();
    notifyDataSetChanged();
  }

  /**
   * Stores the given list reference rather than a copy, and resets the date headers as
   * setFollowingIds does.
   */
  public void setItems(ArrayList<TrendingItem> _items) {
    items = _items;
    positionByDate.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // items must be non-null from construction onward, since its size is read directly.
    return items.size();
  }
}
