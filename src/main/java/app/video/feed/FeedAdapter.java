/*
 * Binds feed entries into full-screen rows of a RecyclerView, each showing one video's author,
 * sound, description, counts and badges. Every tap on the row or its parts goes to one listener.
 * onBindViewHolder first wires the click handlers, then fills the views inside a try block that
 * ignores errors. The two player areas pause the attached player before they report the tap.
 * setItems swaps in a new list and rebinds all rows.
 */
package app.video.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.squareup.picasso.Picasso;

import app.common.VideoApiHelper;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    public Context context;
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    public ArrayList<Home_Get_Set> items;
    public FeedItemClickListener listener;
    public interface FeedItemClickListener {
        void onItemClick(int position, Home_Get_Set item, View view);
    }
    public FeedAdapter(Context context, ArrayList<Home_Get_Set> list, FeedItemClickListener clickListener) {
        this.context = context;
        // Keeps the caller's list by reference, like setItems, so its later changes show.
        items = list;
        // Every click handler calls this without a null check, so it must be set before rows are
        // tapped.
        this.listener = clickListener;
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ve_layout_video_feed_item, null);
        // Inflated without a parent, the view loses the layout root's own size, so MATCH_PARENT is
        // set for both sides and each row fills the list, one video per screen.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(layoutParams);
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
        final Home_Get_Set item = items.get(position);


        // Any exception stops binding at that step and is ignored, so the later views keep what
        // the recycled row showed before.
        try {

            // Wired first, so a row stays clickable for this item even when a later step throws.
            holder.bindClickListeners(position, item, listener);
            holder.usernameText.setText(item.username);

            // Sound Name / Original Sound Info
            if (item.sound_name == null || item.sound_name.equals("") || item.sound_name.equals("null")) {
                // The text "null" is treated like a missing name, and the fallback joins
                // first_name and last_name after "original sound - ".
                holder.soundNameText.setText("original sound - " + item.first_name + " " + item.last_name);
            } else {
                holder.soundNameText.setText(item.sound_name);
            }
            // Selection is what lets a TextView with marquee ellipsizing scroll, so a long sound
            // name can move.
            holder.soundNameText.setSelected(true);

            // Description
            if (TextUtils.isEmpty(item.video_description)) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setText("" + item.video_description);
                holder.descriptionText.setVisibility(View.VISIBLE);
            }

            // Load Profile Picture; an empty path, which Picasso rejects, shows the placeholder
            Picasso.get()
                    .load(TextUtils.isEmpty(item.profile_pic) ? null : item.profile_pic)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_default_user_icon))
                    .resize(100, 100)
                    .into(holder.avatarImage);

            // Like Status Coloring
            if ("1".equals(item.liked)) {
                // Only the exact string "1" counts as liked; null or any other value shows white.
                holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.ve_color_red));
            } else {
                holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
            }

            // Duet User Info
            if (!TextUtils.isEmpty(item.duet_username) &&
                    !item.duet_username.equalsIgnoreCase("null") &&
                    !item.duet_username.equalsIgnoreCase("@")) {
                // Shown unless the duet name is empty, or is "null" or "@" in any letter case.
                holder.duetText.setVisibility(View.VISIBLE);
                holder.duetText.setText("Created duet with " + item.duet_username);
            } else {
                holder.duetText.setVisibility(View.GONE);
            }

            // Counts
            holder.likeCountText.setText(VideoApiHelper.formatCount(item.like_count));
            holder.commentCountText.setText(VideoApiHelper.formatCount(item.video_comment_count));
            holder.viewCountText.setText(VideoApiHelper.formatCount(item.view_count));

            // Verified Badge
            if (item.verified != null && item.verified.equalsIgnoreCase("1")) {
                // verified is checked for null before comparing, so a missing flag hides the
                // badge.
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }



        }catch (Exception ex){
        }


    }

    public void setItems(int index,ArrayList<Home_Get_Set> videoList){
        // The list is swapped by reference and every row rebinds, which also refreshes the
        // positions captured in click handlers.
        this.items = videoList;
        notifyDataSetChanged();

    }
    @Override
    public int getItemCount() {
        return items!=null && !items.isEmpty() ? items.size() : 0;
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Never given a player here; the pause handlers act only when a player is attached.
         */
        public PlayerView playerView;
        public ImageView likeIcon, avatarImage, verifiedBadge, soundIcon, moreIcon;
        public TextView usernameText, likeCountText, commentCountText, viewCountText,
                duetText, descriptionText, soundNameText;
        public LinearLayout likeLayout, profileLayout, commentLayout,
                playerFrame, shareLayout, followLayout, musicLayout,playerContainer;

        public FeedViewHolder(@NonNull View itemView) {
            super(itemView);

            // Player View
            playerView = itemView.findViewById(R.id.playerView);

            // User Info
            usernameText = itemView.findViewById(R.id.txt_username);
            avatarImage = itemView.findViewById(R.id.img_avatar);
            soundNameText = itemView.findViewById(R.id.txt_sound_name);
            soundIcon = itemView.findViewById(R.id.img_sound);
            verifiedBadge = itemView.findViewById(R.id.img_verified);

            // Actions
            profileLayout = itemView.findViewById(R.id.profile_layout);
            likeIcon = itemView.findViewById(R.id.img_like);
            likeCountText = itemView.findViewById(R.id.txt_like);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            playerFrame = itemView.findViewById(R.id.player_layout);
            shareLayout = itemView.findViewById(R.id.share_layout);
            followLayout = itemView.findViewById(R.id.follow_layout);
            moreIcon = itemView.findViewById(R.id.img_more);
            commentCountText = itemView.findViewById(R.id.txt_comment);
            descriptionText = itemView.findViewById(R.id.txt_description);
            duetText = itemView.findViewById(R.id.duet_btn);
            viewCountText = itemView.findViewById(R.id.txt_view);
            musicLayout = itemView.findViewById(R.id.music_layout);

            playerContainer = itemView.findViewById(R.id.player_container);
            likeLayout = itemView.findViewById(R.id.like_layout);
        }

        /**
         * Every handler reports the same position, item and clicked view, so the caller tells the
         * actions apart by the view; position is the one at bind time.
         */
        public void bindClickListeners(int position, Home_Get_Set item,FeedItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);

                }
            });

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });
            usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);

                }
            });

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            musicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            // Tapping the video area pauses playback before reporting, and leaves the player alone
            // when none is attached.
            playerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (playerView != null && playerView.getPlayer() != null) {
                        playerView.getPlayer().setPlayWhenReady(false);
                    }
                    listener.onItemClick(position, item,view);
                }
            });

            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            // Same pause-then-report handling as playerContainer, for the outer player layout.
            playerFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (playerView != null && playerView.getPlayer() != null) {
                        playerView.getPlayer().setPlayWhenReady(false);
                    }
                    listener.onItemClick(position, item,view);
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            duetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item,view);
                }
            });

            likeLayout.setOnClickListener(view -> listener.onItemClick(position, item,view));
            moreIcon.setOnClickListener(view -> listener.onItemClick(position, item,view));
            // The report view is looked up on each bind; if the layout lacks it, this throws
            // inside onBindViewHolder's try and the rest of that row goes unbound.
            itemView.findViewById(R.id.report).setOnClickListener(view -> listener.onItemClick(position, item,view));


        }


    }
}
