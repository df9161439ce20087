/*
 * Shows one card of a find-friends stack, using a list shared through setVideos and a "position"
 * argument. onCreateView reads the arguments, wires the clicks and binds the entry only if the
 * list was already set and has that position, so setVideos must be called before the view is
 * created. Playback starts and pauses with the visibility hint and also pauses in onPause. A
 * successful follow toggle writes the new state into every entry of the shared list. Clicks go to
 * the follow toggle, the watch screen or the owner's profile.
 */
package app.friends;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;
import com.squareup.picasso.Picasso;

import app.base.ui.BaseFragment;
import app.common.ResultListener;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.profile.ProfileFragment;

import java.util.ArrayList;

/**
 * One card of a find-friends stack: the video at the "position" argument of the list given to
 * setVideos, played muted and looping while the card is visible, with its owner's name, fans and a
 * follow button. An entry without a video shows only the owner. "from_where" tells which screen
 * hosts the stack, so the owner's profile opens in that screen's container.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same list object is shared by reference with every card it was given to.
     */
    public ArrayList<Home_Get_Set> videos;
    public Home_Get_Set video;
    public int position;
    public String fbId, fromWhere;
    public View rootView;
    public VideoView videoView;
    public ImageView thumbnail, profileImage;
    public TextView nameText, usernameText, fansText, followButton;

    public static VideoFragment newInstance(int position) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void setVideos(ArrayList<Home_Get_Set> videos) {
        this.videos = videos;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friend_video, container, false);
        if (getArguments() != null) {
            // Defaults to 0 when the argument is absent.
            position = getArguments().getInt("position", 0);
            fbId = getArguments().getString("fb_id");
            fromWhere = getArguments().getString("from_where");
        }
        videoView = rootView.findViewById(R.id.video_view);
        thumbnail = rootView.findViewById(R.id.thumb_image);
        profileImage = rootView.findViewById(R.id.user_image);
        nameText = rootView.findViewById(R.id.name_txt);
        usernameText = rootView.findViewById(R.id.username_txt);
        fansText = rootView.findViewById(R.id.fans_txt);
        followButton = rootView.findViewById(R.id.follow_btn);
        thumbnail.setOnClickListener(this);
        videoView.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // A missing list or an out-of-range position leaves video null. onClick then ignores every
        // tap.
        if (videos != null && position < videos.size()) {
            video = videos.get(position);
            bindVideo();
        }
        return rootView;
    }

    public final void bindVideo() {
        // String concatenation prints a null first or last name as "null".
        nameText.setText(video.first_name + " " + video.last_name);
        usernameText.setText(video.username);
        fansText.setText(video.total_fans);
        // The server's literal "null" counts as no picture, the same as null or empty.
        if (!TextUtils.isEmpty(video.profile_pic) && !video.profile_pic.equals("null")) {
            Picasso.get().load(video.profile_pic).placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon).into(profileImage);
        }
        if (!TextUtils.isEmpty(video.thum)) {
            Glide.with(this).load(video.thum).centerCrop().into(thumbnail);
        }
        // Hides the follow button on the user's own video by comparing the stored id with the
        // owner's fb_id.
        followButton.setVisibility(AppPrefs.prefs.getString("u_id", "").equals(video.fb_id) ? View.GONE : View.VISIBLE);
        updateFollowButton();
        if (!TextUtils.isEmpty(video.video_url)) {
            videoView.setVideoURI(Uri.parse(video.video_url));
            // Loops the video and mutes it each time the player is prepared, because the settings
            // belong to that MediaPlayer instance.
            videoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
            });
            // Starts only if the card is visible now. Otherwise setUserVisibleHint starts it once
            // the card is shown.
            if (getUserVisibleHint()) videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
        }
    }

    public final void updateFollowButton() {
        // Only "1" reads as followed. Any other value, including null, shows the follow label.
        followButton.setText(getString("1".equals(video.follow) ? R.string.unfollow : R.string.follow));
    }

    /**
     * "0" sends "1" (follow), anything else sends "0". Every card of the same owner shares the
     * list, so all of them get the new state.
     */
    public final void toggleFollow() {
        // A signed-out user is sent to the login screen and no request is made.
        if (!AppPrefs.prefs.getBoolean("is_login", false)) {
            startActivity(new Intent(getActivity(), Login_A.class));
            return;
        }
        // A null follow value is not "0", so it sends "0".
        final String status = "0".equals(video.follow) ? "1" : "0";
        // Disabling the button stops a second tap from sending another request while this one is
        // pending. Both success and failure enable it again.
        followButton.setEnabled(false);
        VideoApiHelper.followUser(getActivity(), AppPrefs.prefs.getString("u_id", ""), video.fb_id, status, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
            }

            @Override
            public void onFailure(String message) {
                followButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String message) {
                followButton.setEnabled(true);
                for (Home_Get_Set item : videos) {
                    item.follow = status;
                }
                // Only this card's label refreshes now. Other cards show the new state the next
                // time they bind.
                updateFollowButton();
            }
        });
    }

    public final void openProfile() {
        Fragment fragment = new ProfileFragment(bundle -> {
        });
        Bundle bundle = new Bundle();
        // The profile id comes from the "fb_id" argument, not from the entry's fb_id.
        bundle.putString("user_id", fbId);
        bundle.putString("user_name", video.first_name + " " + video.last_name);
        bundle.putString("user_pic", video.profile_pic);
        fragment.setArguments(bundle);
        // When fromWhere equals FindFriendsFragment.sourceInvite, the profile uses
        // fragment_container. Otherwise it uses container, and because equals is called on the
        // constant, a null fromWhere also falls to container.
        int container = FindFriendsFragment.sourceInvite.equals(fromWhere) ? com.aliyun.svideo.music.R.id.fragment_container : app.pnd.adshandler.R.id.container;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        // Added to the back stack, so pressing back returns to the card stack.
        ft.addToBackStack(null);
        ft.replace(container, fragment).commit();
    }

    public final void openVideo() {
        // Does nothing for an entry that has no video.
        if (TextUtils.isEmpty(video.video_url)) return;
        Intent intent = new Intent(getActivity(), WatchVideos_F.class);
        // Sends the whole list and the tapped position, so the watch screen opens on this video
        // and can move through the rest.
        intent.putExtra("arraylist", videos);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored when no entry was bound.
        if (video == null) return;
        int id = v.getId();
        if (id == R.id.follow_btn) {
            toggleFollow();
        } else if (id == R.id.thumb_image || id == R.id.video_view) {
            openVideo();
        } else {
            // This branch covers the profile image and the name text.
            openProfile();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has run. The null checks keep it from touching
        // views that don't exist yet, or an entry without a video.
        if (videoView == null || video == null || TextUtils.isEmpty(video.video_url)) return;
        if (isVisibleToUser) videoView.start();
        else videoView.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback whenever the host pauses.
        if (videoView != null) videoView.pause();
    }
}
