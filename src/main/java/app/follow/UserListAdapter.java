/*
 * Binds FollowUser rows into a RecyclerView for a follow list. Each row shows the full name, a
 * Picasso-loaded avatar with a placeholder, the username, and an action button. The button's text
 * and visibility depend on fromWhere, canFollow and follow. Clicks on the row, the action text or
 * the action layout all go to one UserActionListener with the bound position and user. The adapter
 * keeps its own list: setUsers replaces the contents silently, while updateUsers also calls
 * notifyDataSetChanged.
 */
package app.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder>
{
    /**
     * A separate list that the constructor and setters fill by addAll, so later adds or removes on
     * the caller's list do not change it.
     */
    public ArrayList<FollowUser> users = new ArrayList<>();
    public Context context;
    /**
     * Compared with "following" through equals on this field, so it must be non-null when rows are
     * bound.
     */
    public String fromWhere;
    public UserActionListener listener;

    /**
     * The users argument must be non-null, because addAll throws on null.
     */
    public UserListAdapter(Context context, String from, ArrayList<FollowUser> users, UserActionListener listener)
    {
        this.context = context;
        this.fromWhere = from;
        this.users.addAll(users);
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follow, parent, false);
        // Explicit params give each row the full width of the list, with its height set by its
        // content.
        RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(param);
        return new UserViewHolder(rootView);
    }

    /**
     * Makes no notify call, so the caller has to notify the adapter before the RecyclerView shows
     * the new contents.
     */
    public void setUsers(ArrayList<FollowUser> users)
    {
        this.users.clear();
        this.users.addAll(users);
    }

    public void updateUsers(ArrayList<FollowUser> users)
    {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UserViewHolder viewHolder, int position)
    {
        // Marking each holder non-recyclable stops rows from reusing views that were bound to
        // another user.
        viewHolder.setIsRecyclable(false);
        FollowUser user = users.get(position);
        // For example, "Ann" and "Lee" become "Ann Lee"; a null name part prints as "null".
        viewHolder.nameText.setText(user.firstName + " " + user.lastName);
        Picasso.get().load(user.profilePic).placeholder(R.drawable.ic_default_user_icon).into(viewHolder.avatar);

        viewHolder.infoText.setText(user.username);

        if (user.canFollow)
        {
            viewHolder.actionText.setVisibility(View.VISIBLE);
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            // On the following list, the action reads "unfollow" and the action layout is hidden.
            // Otherwise it reads "remove", and the layout shows only when follow is exactly
            // "0".
            if (fromWhere.equals("following"))
            {
                viewHolder.actionText.setText(context.getString(com.aliyun.svideo.base.R.string.unfollow));
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.actionText.setText(context.getString(com.aliyun.svideo.base.R.string.remove));
                if (user.follow.equals("0"))
                {
                    viewHolder.actionLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.actionLayout.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Users who cannot be followed show no action at all.
            viewHolder.actionText.setVisibility(View.GONE);
            viewHolder.actionLayout.setVisibility(View.GONE);
        }
        // The position is captured at bind time and passed unchanged to every click on this row.
        viewHolder.bindClicks(position, users.get(position), listener);
    }

    @Override
    public int getItemCount()
    {
        return users.size();
    }

    /**
     * One callback serves all three click targets; the view argument tells the caller which one
     * was tapped.
     */
    public interface UserActionListener
    {
        void onUserAction(View view, int position, FollowUser user);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout itemContainer;
        public ImageView avatar;
        public TextView nameText;
        public TextView infoText;
        public LinearLayout actionLayout;
        public TextView actionText;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.img_avatar);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.infoText = itemView.findViewById(R.id.tv_info);
            this.actionLayout = itemView.findViewById(R.id.action_layout);
            this.actionText = itemView.findViewById(R.id.tv_action_btn);
            this.itemContainer = itemView.findViewById(R.id.follow_item_container);
        }

        /**
         * Each call replaces the three listeners, so the latest bind decides the position and user
         * that are reported.
         */
        public void bindClicks(int position, FollowUser follow, UserActionListener listener)
        {
            itemContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onUserAction(v, position, follow);
                }
            });
            actionText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onUserAction(v, position, follow);
                }
            });
            actionLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onUserAction(v, position, follow);
                }
            });
        }
    }
}
