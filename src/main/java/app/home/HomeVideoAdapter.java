/*
 * Feeds a vertical list of home-feed videos and places banner ad cells at positions chosen by
 * DateUtils. getItemViewType decides ad or video for each position and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder then either places the activity's rectangle banner or
 * fills a VideoViewHolder from a Home_Get_Set entry. Every tap in a video cell goes to one
 * VideoActionListener with the position, the entry and the tapped view. The like control first
 * plays an animation when a logged-in user likes a video not yet liked.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.svideo.base.BaseActivity;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.squareup.picasso.Picasso;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;
import app.util.DateUtils;

import java.util.ArrayList;

public class HomeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public int TYPE_ADS = 0;
    public int TYPE_VIDEO = 1;
    public VideoActionListener listener;
    public Context context;
    /**
     * Held by reference; setVideos and updateVideos replace it, and each position indexes it
     * directly, ad positions included.
     */
    public ArrayList<Home_Get_Set> videos;

    public HomeVideoAdapter(Context context, ArrayList<Home_Get_Set> videos, VideoActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    /**
     * Both setters swap the list and refresh every row; they behave the same.
     */
    public void setVideos(ArrayList<Home_Get_Set> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void updateVideos(ArrayList<Home_Get_Set> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Ad cells take positions within this count rather than being added to it; the entry stored at
     * an ad position is not bound.
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position becomes an ad only when both DateUtils checks pass; otherwise every position
        // is a video.
        if (DateUtils.shouldShowBanner(context) && DateUtils.isInterstitialPosition(position)) {
            return TYPE_ADS;
        }
        return TYPE_VIDEO;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad cells show the activity's banner view. The container is emptied first, so a reused
        // holder shows one banner, and the context must be a BaseActivity for the cast to succeed.
        if (holder instanceof AdsViewHolder) {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            adsViewHolder.adsContainer.removeAllViews();
            adsViewHolder.adsContainer.addView(((BaseActivity) context).getBannerRectangleAds());
            return;
        }

        VideoViewHolder vHolder = (VideoViewHolder) holder;
        Home_Get_Set video = videos.get(position);
        // Marks this holder as not to be recycled while it shows this video.
        holder.setIsRecyclable(false);

        // Any exception during binding is caught and dropped, which can leave the cell only partly
        // filled.
        try {
            vHolder.bindClickListeners(position, video, listener);

            // An entry with no username hides the user block, follow controls, stats and view
            // count; the sound, description, like, comment and badge steps below still run.
            if (TextUtils.isEmpty(video.username)) {
                vHolder.username.setVisibility(View.GONE);
                vHolder.profilePic.setVisibility(View.GONE);
                vHolder.followButton.setVisibility(View.GONE);
                vHolder.statsLayout.setVisibility(View.GONE);
                vHolder.userInfoLayout.setVisibility(View.GONE);
                vHolder.followContainer.setVisibility(View.GONE);
                vHolder.viewCountLayout.setVisibility(View.GONE);
            } else {
                vHolder.username.setVisibility(View.VISIBLE);
                vHolder.profilePic.setVisibility(View.VISIBLE);
                vHolder.followButton.setVisibility(View.VISIBLE);
                vHolder.statsLayout.setVisibility(View.VISIBLE);
                vHolder.userInfoLayout.setVisibility(View.VISIBLE);
                vHolder.followContainer.setVisibility(View.VISIBLE);
                vHolder.username.setText(video.username);

                // The signed-in user's own videos get no follow button; ids are compared ignoring
                // case.
                if (video.fb_id.equalsIgnoreCase(AppPrefs.prefs.getString("u_id", ""))) {
                    vHolder.followButton.setVisibility(View.GONE);
                } else {
                    vHolder.followButton.setVisibility(View.VISIBLE);
                    // Only follow exactly "1" shows the following icon; empty, null or any other
                    // value shows the follow icon.
                    if (!TextUtils.isEmpty(video.follow) && video.follow.equals("1")) {
                        vHolder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.following));
                    } else {
                        vHolder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.follow));
                    }
                }
                /* Set Profile Image */

                if (!TextUtils.isEmpty(video.profile_pic)) {
                    // Loads the picture at 100 by 100 pixels, center-cropped, showing the default
                    // user icon until it arrives; with no URL nothing is loaded.
                    Picasso.get().load(video.profile_pic)
                            .centerCrop()
                            .placeholder(context.getResources().getDrawable(R.drawable.ic_default_user_icon))
                            .resize(100, 100)
                            .into(vHolder.profilePic);
                }

                // The duet line appears only for a real name: an empty value, the text "null" in
                // any case, or a lone "@" hides it.
                if (!TextUtils.isEmpty(video.duet_username) && !video.duet_username.equalsIgnoreCase("null") && !video.duet_username.equalsIgnoreCase("@")) {
                    vHolder.duetText.setVisibility(View.VISIBLE);
                    vHolder.duetText.setText("Created duet with " + video.duet_username);
                } else {
                    vHolder.duetText.setVisibility(View.GONE);
                }

                // The view count is shown as given, without formatCount, and only when it is not
                // empty.
                if (TextUtils.isEmpty(video.view_count)) {
                    vHolder.viewCountLayout.setVisibility(View.GONE);
                } else {
                    vHolder.viewCountLayout.setVisibility(View.VISIBLE);
                    vHolder.viewCount.setText(video.view_count);
                }
            }

            // Sound label fallback: with no sound name, or the text "null", it shows "original
            // sound - " plus first and last name, so first "A" and empty last gives "original
            // sound - A "; when both names are empty the sound row is hidden.
            if (TextUtils.isEmpty(video.sound_name) || video.sound_name.equals("null")) {
                if (TextUtils.isEmpty(video.first_name) && TextUtils.isEmpty(video.last_name)) {
                    vHolder.soundContainer.setVisibility(View.GONE);
                } else {
                    vHolder.soundContainer.setVisibility(View.VISIBLE);
                    vHolder.soundName.setText("original sound - " + video.first_name + " " + video.last_name);
                }
            } else {
                vHolder.soundContainer.setVisibility(View.VISIBLE);
                vHolder.soundName.setText(video.sound_name);
            }
            // Selecting the label lets a marquee-style text scroll when the layout enables it.
            vHolder.soundName.setSelected(true);

            if (!TextUtils.isEmpty(video.video_description)) {
                vHolder.description.setText(video.video_description);
                vHolder.description.setVisibility(View.VISIBLE);
            } else {
                vHolder.description.setVisibility(View.GONE);
            }

            // Like and comment counts go through VideoApiHelper.formatCount; a liked flag of
            // exactly "1" tints the heart red, and anything else tints it white.
            if (TextUtils.isEmpty(video.like_count)) {
                vHolder.likeContainer.setVisibility(View.GONE);
            } else {
                vHolder.likeContainer.setVisibility(View.VISIBLE);
                vHolder.likeCount.setText(VideoApiHelper.formatCount(video.like_count));
                if (!TextUtils.isEmpty(video.liked) && video.liked.equals("1")) {
                    vHolder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                } else {
                    vHolder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }

            if (TextUtils.isEmpty(video.video_comment_count)) {
                vHolder.commentContainer.setVisibility(View.GONE);
            } else {
                vHolder.commentContainer.setVisibility(View.VISIBLE);
                vHolder.commentCount.setText(VideoApiHelper.formatCount(video.video_comment_count));
            }

            // The badge shows only when verified is "1", ignoring case; null or any other value
            // hides it.
            if (video.verified != null) {
                if (video.verified.equalsIgnoreCase("1")) {
                    vHolder.verifiedBadge.setVisibility(View.VISIBLE);
                } else {
                    vHolder.verifiedBadge.setVisibility(View.GONE);
                }
            } else {
                vHolder.verifiedBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ADS) {
            // Both types are inflated without a parent and then given match-parent layout params,
            // so each cell fills the list's width and height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_exit_ads_layout, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new AdsViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videolist_item_nw, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(view);
    }

    /**
     * Single callback for every tap in a video cell; the receiver tells actions apart by the view
     * it gets.
     */
    public interface VideoActionListener {
        void onVideoAction(int position, Home_Get_Set video, View view);
    }

    /**
     * Looks up every child view once. The ids come from more than one resource package, so the
     * item layout must contain all of them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public ImageView profilePic;
        public TextView soundName;
        public TextView duetText;
        public ImageView verifiedBadge;
        public ImageView followButton;
        public LottieAnimationView animationView;
        public LinearLayout likeContainer;
        public ImageView likeIcon;
        public TextView likeCount;
        public TextView viewCount;
        public TextView description;
        public ImageView shareIcon;
        public LinearLayout commentContainer;
        public ImageView commentIcon;
        public TextView commentCount;
        public LinearLayout userInfoLayout;
        public LinearLayout shareContainer;
        public LinearLayout followContainer;
        public LinearLayout optionsContainer;
        public ImageView moreIcon;
        public LinearLayout soundContainer;
        public LinearLayout statsLayout;
        public CardView dataCard;
        public LinearLayout viewCountLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            profilePic = itemView.findViewById(R.id.profile_image);
            soundName = itemView.findViewById(R.id.tv_SoundName);
            duetText = itemView.findViewById(R.id.duetText);
            verifiedBadge = itemView.findViewById(R.id.verifiedbadge);
            followButton = itemView.findViewById(R.id.follow_button);
            animationView = itemView.findViewById(com.aliyun.svideo.crop.R.id.animationView);
            likeContainer = itemView.findViewById(R.id.like_container);
            likeIcon = itemView.findViewById(R.id.like);
            likeCount = itemView.findViewById(R.id.likedcnt);
            viewCount = itemView.findViewById(R.id.viewcnt);
            description = itemView.findViewById(R.id.Description_txt);
            shareIcon = itemView.findViewById(R.id.share);
            commentContainer = itemView.findViewById(R.id.commentContainer);
            commentIcon = itemView.findViewById(R.id.comment);
            commentCount = itemView.findViewById(R.id.commentcnt);
            userInfoLayout = itemView.findViewById(R.id.user_info_layout);
            shareContainer = itemView.findViewById(R.id.share_container);
            followContainer = itemView.findViewById(R.id.follow_container);
            optionsContainer = itemView.findViewById(R.id.options_container);
            moreIcon = itemView.findViewById(R.id.more_iocn);
            soundContainer = itemView.findViewById(R.id.sound_lay);
            statsLayout = itemView.findViewById(R.id.stats_layout);
            dataCard = itemView.findViewById(com.aliyun.svideo.base.R.id.layout_data);
            viewCountLayout = itemView.findViewById(R.id.viewcnt_layout);
        }



        /**
         * Called on each bind to reattach handlers with the current position and entry, so taps
         * report the data now shown. Every view except likeContainer forwards straight to the
         * listener.
         */
        public void bindClickListeners(int position, Home_Get_Set video, VideoActionListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user tapping a video whose liked is exactly "0" sees the
                    // animation first, and the listener is told when it ends. A logged-out user or
                    // an already liked video goes straight to the listener.
                    String videoLiked = video.liked;
                    if (AppPrefs.prefs.getBoolean("is_login", false) && videoLiked.equals("0")) {
                        playLikeAnimation(position,video,view);
                    } else {
                        listener.onVideoAction(position, video, view);
                    }
                }
            });
            commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });

            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });

            optionsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            followContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
            soundContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoAction(position, video, view);
                }
            });
        }

        /**
         * Hides the like control and plays the animation in its place. Old animator listeners are
         * removed first, so only one end callback fires and a repeated tap does not report the
         * same like twice.
         */
        public final void playLikeAnimation(int position, Home_Get_Set video, View view) {
            likeContainer.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The visibility check skips the callback when the animation view was already
                    // hidden; either way it is hidden afterwards.
                    if (animationView.getVisibility() == View.VISIBLE) {
                        likeContainer.setVisibility(View.VISIBLE);
                        listener.onVideoAction(position, video, view);
                    }
                    animationView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Holder for ad cells: adsContainer receives the banner on each bind, while adsLayout is only
     * looked up here.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adsLayout;
        public LinearLayout adsContainer;

        public AdsViewHolder(@NonNull View itemView) {
            super(itemView);
            adsLayout = itemView.findViewById(com.aliyun.svideo.base.R.id.exit_ads_layout);
            adsContainer = itemView.findViewById(com.aliyun.svideo.base.R.id.exit_ads);
        }
    }
}
