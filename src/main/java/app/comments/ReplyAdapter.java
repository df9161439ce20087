/*
 * Binds Comment objects to row_reply rows and nests another ReplyAdapter inside each row for that
 * reply's own replies. Only the first nested reply shows until View Replies is tapped. The only
 * click it wires is the reply button, sent through ReplyActionListener. Nested adapters pass their
 * reply-button clicks on to the outer adapter's listener, so clicks from any depth reach the
 * listener of the top adapter. It has no like handling, and hideActions hides the footer rather
 * than the actions layout.
 */
package app.comments;

import android.content.Context;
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

import app.common.TimeAgo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder>{
    public Context context ;
    public ArrayList<Comment> replies ;
    public ReplyActionListener replyActionListener ;
    /**
     * When true, each row's footerLayout is GONE; nested adapters are always built with true.
     */
    public boolean hideActions ;

    public interface ReplyActionListener {
        void onReplyAction(int position, Comment comment,View view);
    }

    public ReplyAdapter(Context context, ArrayList<Comment> replies, ReplyActionListener replyActionListener,boolean hideReplyActions) {
        this.context = context ;
        this.replies = replies ;
        this.replyActionListener = replyActionListener ;
        this.hideActions = hideReplyActions ;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a parent the root's layout params are lost, so they are set explicitly on the
        // next line.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reply, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ReplyViewHolder viewHolder = new ReplyViewHolder(view) ;
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ReplyViewHolder holder, final int position) {
        Comment currentItem = replies.get(position);
        // Set in both branches so recycled rows do not keep the previous item's footer state.
        if (hideActions){
            holder.footerLayout.setVisibility(View.GONE);
        }else{
            holder.footerLayout.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(""+currentItem.firstName + " "+ currentItem.lastName);


        // A null liked value leaves the icon unchanged; "1" gives the filled thumb and anything
        // else the outline.
        String liked = currentItem.liked ;
        if (liked !=null){
            if (liked.equals("1")) {
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_thumb_up_alt_24_filled));
            }else{
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_thumb_up_alt_24));
            }
        }

        // Exceptions while starting the avatar load are ignored so binding continues.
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

        // created is turned into relative time text by TimeAgo, prefixed with two spaces.
        holder.timeText.setText("  "+TimeAgo.formatTimeAgo(currentItem.created)) ;
        holder.likesText.setText(""+currentItem.likeCount+" Likes");


        // Listeners capture this bind-time position and item.
        holder.bindClickListeners(position, currentItem, replyActionListener);



        if (currentItem.subComments !=null && currentItem.subComments.size() >0) {

            // Only the first reply is shown until "View N Replies" is tapped
            ArrayList<Comment> preReplies = new ArrayList<>();


            // For example, 3 nested replies show the first and read "View 2 Replies".
            if (currentItem.subComments.size() > 1) {
                preReplies.add(currentItem.subComments.get(0));
                String buttonTitle = "" + (currentItem.subComments.size() - 1);

                holder.viewRepliesText.setText(""+"View " + buttonTitle + " Replies");
                holder.viewRepliesText.setVisibility(View.VISIBLE);
            }else {
                // With a single nested reply, that one is shown directly.
                preReplies .addAll(currentItem.subComments);
            }

            // The nested listener forwards clicks to this adapter's listener, so every level
            // reports to the same top listener.
            final ReplyAdapter myAdapter = new ReplyAdapter(context,preReplies, new ReplyAdapter.ReplyActionListener() {
                @Override
                public void onReplyAction(int position, Comment comment, View v) {
                    replyActionListener.onReplyAction(position, comment, v);
                }
            },true);
            holder.repliesList.setAdapter(myAdapter);
            holder.repliesList.setVisibility(View.VISIBLE);
        }else {
            holder.repliesList.setVisibility(View.GONE);
            holder.viewRepliesText.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Counts the current list, which setReplies may have swapped.
        return replies.size();
    }


    public class ReplyViewHolder extends RecyclerView.ViewHolder {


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
        public RelativeLayout footerLayout ;
        public RelativeLayout replyButton ;
        public RecyclerView repliesList ;


        /**
         * Footer is bound to R.id.comment_footer, the view that hideActions toggles.
         */
        public ReplyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.profile_name);
            avatarImage = itemView.findViewById(R.id.profile_pic);
            likeIcon = itemView.findViewById(R.id.like_icon);
            editButton = itemView.findViewById(R.id.like);
            deleteButton = itemView.findViewById(R.id.dislike);
            timeText = itemView.findViewById(R.id.time);
            messageText = itemView.findViewById(R.id.message);
            actionsLayout = itemView.findViewById(R.id.layout_actions);
            replyButton = itemView.findViewById(R.id.reply);
            likesText = itemView.findViewById(R.id.like_count);
            repliesList = itemView.findViewById(R.id.reply_list);
            viewRepliesText = itemView.findViewById(R.id.view_replies);
            footerLayout = itemView.findViewById(R.id.comment_footer);

            // Each row gets its own vertical layout manager. Fixed size stays off because the list
            // grows on expansion.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            repliesList.setLayoutManager(mLayoutManager);
            repliesList.setHasFixedSize(false);
                 }

        /**
         * Rebinding replaces both listeners, so a recycled holder reports its new position and
         * comment.
         */
        public void bindClickListeners(int position, Comment comment, ReplyActionListener actionListener) {


            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onReplyAction(position, comment, v);
                }
            });
            // The nested ReplyAdapter was set in onBindViewHolder whenever this text is made
            // visible. The tap swaps its single reply for all of comment.subComments.
            viewRepliesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ReplyAdapter) repliesList.getAdapter()).setReplies(comment.subComments);
                    viewRepliesText.setVisibility(View.GONE);
                }
            });
        }
    }




    /**
     * Assigns the list without copying and redraws all rows.
     */
    public void setReplies( ArrayList<Comment> replies){
        this.replies = replies;
        notifyDataSetChanged();
    }






}
