/*
 * Adapter for the likers list: each row shows an avatar, username and full name plus a follow
 * button labelled from followingIds, hidden on the signed-in user's own row. Both the button and
 * the whole row report a tap to the listener with clickAction. The users and followingIds lists
 * are held by reference, and the two setters swap them in and redraw every row.
 */
package app.likes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.session.AppPrefs;
import app.pnd.adshandler.R;

import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    public List<Home_Get_Set> users = new ArrayList<>();
    /**
     * The only action code this adapter sends; LikesDialogFragment compares against it to decide
     * to open a profile.
     */
    public static int clickAction = 2;
    /**
     * Null until setFollowingIds runs; while null, every other user's row is labelled "follow".
     */
    public ArrayList<String> followingIds;

    public interface UserClickListener{
        void onItemClick(int position, Home_Get_Set user, View view, int action);
    }

    public Context context;
    public UserClickListener listener;
    public UserListAdapter(Context context, List<Home_Get_Set> users, UserClickListener listener){
        this.context= context;
        this.users= users;
        this.listener= listener;
    }
    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user,null);
        UserViewHolder viewHolder= new UserViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, final int position) {
    // position is captured at bind time and handed back unchanged by both click listeners.
    final Home_Get_Set user = users.get(position);
    holder.username.setText(user.username);
    holder.fullname.setText(user.fullname);
    // Without a picture URL no load is started and the avatar view is left as it is.
    if(user.profile_pic!=null &&! user.profile_pic.equals(""))
        Picasso.get().load(user.profile_pic).placeholder(R.drawable.ic_default_user_icon).into(holder.avatar);
    // no follow button on the signed-in user's own row
    if(user.fb_id.equalsIgnoreCase(AppPrefs.prefs.getString("u_id","0"))){

        // The match uses equalsIgnoreCase against prefs "u_id" with default "0", so letter case in
        // the id does not matter.
        holder.followButton.setVisibility(View.GONE);
    }
    else {
        holder.followButton.setVisibility(View.VISIBLE);
        // contains compares whole strings, so "unfollow" shows only for an exact fb_id match.
        if(followingIds != null && followingIds.contains(user.fb_id))
        holder.followButton.setText(context.getString(com.aliyun.svideo.base.R.string.unfollow));
        else
        holder.followButton.setText(context.getString(com.aliyun.svideo.base.R.string.follow));
    }

        // Listeners are set on every bind, replacing the ones from the row's previous item.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position,user,v,clickAction);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position,user,v,clickAction);
            }
        });

    }

    public void setFollowingIds(ArrayList<String> followingIds){
        // Stored by reference; LikesDialogFragment clears and refills this same list on each
        // reply.
        this.followingIds = followingIds;
        notifyDataSetChanged();
    }
    public void setUsers(List<Home_Get_Set> users){
        this.users= users;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return users.size();
    }
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView username;
        public TextView fullname;
     public TextView followButton;
     public LinearLayout container;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar= itemView.findViewById(R.id.avatar);
            username= itemView.findViewById(R.id.username);
            fullname= itemView.findViewById(R.id.fullname);
            followButton= itemView.findViewById(R.id.follow_button);
            container= itemView.findViewById(R.id.container);
        }
    }
}
