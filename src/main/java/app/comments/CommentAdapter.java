/*
 * Binds a list of Comment objects to row_comment rows in a RecyclerView and nests a second
 * CommentAdapter inside each row for that comment's replies. onBindViewHolder fills the row, wires
 * its clicks to the CommentActionListener it was given, and builds the nested adapter. The nested
 * adapter has its actions hidden and shows only the first reply until the View Replies text is
 * tapped, which swaps in the full list through setComments. Like taps on a reply are handled here.
 * toggleLike sends the change through VideoApiHelper, and on success applyLikeChange flips that
 * reply's liked flag and count inside the nested adapter.
 */
package app.comments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import app.common.ResultListener;
import app.common.TimeAgo;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public Context context;
    /**
     * Held by reference, not copied; setComments replaces it and applyLikeChange edits it in
     * place.
     */
    public ArrayList<Comment> comments ;
    public CommentActionListener actionListener ;
    /**
     * When true, every row's actionsLayout is GONE; nested reply adapters are always built with
     * true.
     */
    public boolean hideActions ;



    /**
     * onItemAction gets taps on the row and its controls, and the view's id tells which control
     * fired. onItemExtra is called only from actionsLayout and also receives the row's main_layout
     * view.
     */
    public interface CommentActionListener {
        void onItemAction(int position, Comment comment,View view);
        void onItemExtra(int position, Comment comment,View view, View footerView);
    }

    public CommentAdapter(Context context, ArrayList<Comment> comments, CommentActionListener listener ,boolean hideReplyActions) {
        this.context = context ;
        this.comments = comments ;
        this.actionListener = listener ;
        this.hideActions = hideReplyActions ;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout params, so the next line sets
        // MATCH_PARENT width and WRAP_CONTENT height by hand.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        CommentViewHolder viewHolder = new CommentViewHolder(view) ;
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        Comment currentItem = comments.get(position);
        // Both branches set visibility because rows are recycled and may carry the previous item's
        // state.
        if (hideActions){
            holder.actionsLayout.setVisibility(View.GONE);
        }else{
            holder.actionsLayout.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(""+currentItem.firstName + " "+ currentItem.lastName);


        // "1" shows the filled thumb and any other non-null value shows the outline; null leaves
        // whatever icon the view already had.
        String liked = currentItem.liked ;
        if (liked !=null){
            if (liked.equals("1")) {
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_thumb_up_alt_24_filled));
            }else{
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_thumb_up_alt_24));
            }
        }



        // Any exception while starting the avatar load is swallowed so the rest of the row still
        // binds; the default user icon shows while loading.
        try {
            Picasso.get()
                    .load(currentItem.profilePic)
                    .resize(50, 50)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_default_user_icon))
                    .into(holder.avatarImage);
        }catch (Exception e){
            //Ignore
        }


        holder.messageText.setText(currentItem.commentText);


        // The badge shows only when the comment's fbId is non-empty and equals AppPrefs.userId,
        // ignoring case.
        if (!TextUtils.isEmpty(currentItem.fbId) && currentItem.fbId.equalsIgnoreCase(AppPrefs.userId)){
            holder.badgeLayout.setVisibility(View.VISIBLE);
        }else{
            holder.badgeLayout.setVisibility(View.GONE);
        }


        holder.timeText.setText("  "+ TimeAgo.formatTimeAgo(currentItem.created)) ;
        // likeCount is printed as stored, e.g. "12" gives "12 Likes".
        holder.likesText.setText(""+currentItem.likeCount+" Likes");



        // The listeners capture this position and item, so they report the index the row had when
        // it was bound.
        holder.bindClickListeners(position, currentItem, actionListener);



        if (currentItem.subComments !=null && currentItem.subComments.size() >0) {

            // Only the first reply is shown until "View N Replies" is tapped
            ArrayList<Comment> preReplies = new ArrayList<>();


            if (currentItem.subComments.size() > 1) {
                preReplies.add(currentItem.subComments.get(0));
                // With 4 replies, the first is shown and the text reads "View 3 Replies".
                String buttonTitle = "" + (currentItem.subComments.size() - 1);

                holder.viewRepliesText.setText(""+"View " + buttonTitle + " Replies");
                holder.viewRepliesText.setVisibility(View.VISIBLE);
            }else {
                // A single reply is shown as is, and this branch hides the button that a
                // recycled row may still show.
                preReplies .addAll(currentItem.subComments);
                holder.viewRepliesText.setVisibility(View.GONE);
            }

            // Passing true hides the nested rows' actionsLayout. Like, dislike, name and avatar
            // taps on a reply go to this adapter's listener. The like icon is handled locally.
            final CommentAdapter myAdapter = new CommentAdapter(context,preReplies, new CommentActionListener() {
                @Override
                public void onItemAction(int position, Comment comment, View v) {


                    if (v.getId() == R.id.like){
                        actionListener.onItemAction(position, comment, v);

                    } else if (v.getId() ==  R.id.dislike){
                        actionListener.onItemAction(position, comment, v);
                    } else if (v.getId() == R.id.like_icon) {
                        // The outer holder is passed so a successful like updates this row's
                        // nested list, at the reply's index within that list.
                        toggleLike(holder, comment, position);

                    } else if (v.getId() == R.id.profile_name) {
                        actionListener.onItemAction(position, comment,v);
                    } else if (v.getId() == R.id.profile_pic) {
                        actionListener.onItemAction(position, comment,v);
                    }

                }

                @Override
                public void onItemExtra(int position, Comment comment, View view, View footerView) {

                }
            },true);
            holder.repliesList.setAdapter(myAdapter);
            holder.repliesList.setVisibility(View.VISIBLE);
        }else {
            // With no replies, both the list and the View Replies text are hidden so a recycled
            // row shows neither.
            holder.repliesList.setVisibility(View.GONE);
            holder.viewRepliesText.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    /**
     * Holds one row's views. The view with id like is kept as editButton and the one with id
     * dislike as deleteButton.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText ;
        public ImageView avatarImage ;

        public ImageView likeIcon ;
        public TextView editButton ;
        public TextView deleteButton ;

        public TextView timeText ;
        public TextView messageText ;

        public TextView likesText ;
        public TextView viewRepliesText ;

        public LinearLayout actionsLayout ;
        public LinearLayout badgeLayout ;
        /**
         * Bound to R.id.main_layout and passed to onItemExtra as the footer view.
         */
        public RelativeLayout footerLayout ;

        public RecyclerView repliesList ;


        public CommentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.profile_name);
            avatarImage = itemView.findViewById(R.id.profile_pic);
            likeIcon = itemView.findViewById(R.id.like_icon);
            editButton = itemView.findViewById(R.id.like);
            deleteButton = itemView.findViewById(R.id.dislike);
            timeText = itemView.findViewById(R.id.time);
            messageText = itemView.findViewById(R.id.message);
            actionsLayout = itemView.findViewById(R.id.layout_actions);
            likesText = itemView.findViewById(R.id.like_count);
            badgeLayout = itemView.findViewById(R.id.namebadge);
            repliesList = itemView.findViewById(R.id.reply_list);
            viewRepliesText = itemView.findViewById(R.id.view_replies);
            footerLayout = itemView.findViewById(R.id.main_layout);

            // Each row's reply list gets its own vertical layout manager. Fixed size is off
            // because the list grows when the replies are expanded.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            repliesList.setLayoutManager(mLayoutManager);
            repliesList.setHasFixedSize(false);
        }

        /**
         * Called on every bind; each call replaces the earlier listeners, so a recycled holder
         * reports its new position and comment.
         */
        public void bindClickListeners(int position, Comment comment, CommentActionListener actionListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

             nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

             avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

              likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, comment, v);
                }
            });

            actionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The actions area is the only control that reports through onItemExtra, and
                    // it passes the footer layout along.
                    actionListener.onItemExtra(position, comment, v, footerLayout);
                }
            });


            // The text is visible only in rows where onBindViewHolder set a nested CommentAdapter,
            // so the cast holds. The tap replaces the one-reply list with all of
            // comment.subComments.
            viewRepliesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((CommentAdapter) repliesList.getAdapter()).setComments(comment.subComments);
                    viewRepliesText.setVisibility(View.GONE);
                }
            });

        }
    }




    /**
     * Assigns the given list without copying and redraws all rows.
     */
    public void setComments( ArrayList<Comment> replies){
        this.comments = replies;
        notifyDataSetChanged();
    }

    /**
     * Expects context to be an Activity, since it is cast for the API call.
     */
    public final void toggleLike(CommentViewHolder holder, Comment comment, int position) {
        // Does nothing unless logged in. Sends "1" when liked is "0" or null, otherwise "0".
        if (AppPrefs.prefs.getBoolean("is_login", false)) {
            // For example, liked null or "0" sends "1", and liked "1" sends "0".
            String action = "1";
            if (comment.liked == null || comment.liked.equals("0")) {
                action = "1";
            } else {
                action = "0";
            }
            // The user id comes from the "u_id" preference, with "0" when it is unset. Failure and
            // list callbacks do nothing, so the row stays as it was.
            VideoApiHelper.likeComment((Activity)context, comment.commentId, AppPrefs.prefs.getString("u_id", "0"), action, new ResultListener() {
                @Override
                public void onListLoaded(ArrayList list) {



                }

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onSuccess(String success) {
                    // The adapter of the holder's reply list is the nested one that holds the
                    // liked reply. It is only null if no replies were ever bound to this row.
                    CommentAdapter commentAdapter = (CommentAdapter)holder.repliesList.getAdapter();
                    if (commentAdapter!=null){
                        applyLikeChange(position, comment, commentAdapter);
                    }
                }
            });
        }
    }

    /**
     * Updates only the local copy after the server accepted the change. For example, liked "1"
     * with count "5" becomes "0" and "4", while any other liked value, including null, becomes "1"
     * and the count goes up by one. likeCount must be integer text or parseInt throws
     * NumberFormatException.
     */
    public void applyLikeChange(int position, Comment comment, CommentAdapter myAdapter) {
        String likeStatus;
        if ("1".equals(comment.liked)) {
            likeStatus = "0";
            comment.likeCount = "" + (Integer.parseInt(comment.likeCount) - 1);
        } else {
            likeStatus = "1";
            comment.likeCount = "" + (Integer.parseInt(comment.likeCount) + 1);
        }

        // Removing and reinserting the same object at the same index keeps the list size and order
        // unchanged; notifyDataSetChanged then redraws with the new flag and count.
        myAdapter.comments.remove(position);
        comment.liked = likeStatus;
        myAdapter.comments.add(position, comment);
        myAdapter.notifyDataSetChanged();
    }

}
