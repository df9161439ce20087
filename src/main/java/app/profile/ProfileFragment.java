/*
 * Shows another user's profile header and video grid, filled from one network reply and refreshed
 * after follow changes. onCreateView reads the arguments, binds the views, builds the grid adapter
 * over the shared videos list and calls loadProfile. The reply comes back to parseProfile, which
 * rewrites the header, the follow state and the list, then notifies the adapter. The follow field
 * is the shared state: parseProfile sets it from the server, updateFollowButton renders it,
 * toggleFollow flips it after a successful request, and each parsed video gets a copy. Clicks
 * route through onClick to the follow toggle, the follower lists, the picture preview or back.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;
import com.squareup.picasso.Picasso;

import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.VideoApiHelper;
import app.core.feature.profile.posts.VideosFragment;
import app.core.session.AppPrefs;
import app.follow.SearchFragment;
import app.util.ImagePreviewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile, for the "user_id" argument. "user_name" and "user_pic" fill the header
 * until the showMyAllVideos reply replaces them. Below the header the user's public videos form a
 * grid. The follow button follows or unfollows through p=follow_users; it is hidden on the
 * signed-in user's own id. The listener gets an empty Bundle when the screen goes away.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, BundleListener {

    /**
     * Called with an empty Bundle in onDetach; it stays null when the no-argument constructor was
     * used, and onDetach then skips it.
     */
    public BundleListener listener;
    public String userId, userName, userPic;
    /**
     * Server follow state kept as a string; "1" means following and shows the unfollow label. It
     * starts at "0" until the first reply arrives.
     */
    public String follow = "0";
    public View rootView;
    public ImageView profileImage;
    public TextView titleText, fullNameText, usernameText, bioText;
    public TextView followingCount, fansCount, heartCount, followButton, emptyText;
    public ProgressBar progressBar;
    /**
     * The same list object is handed to the adapter, so parseProfile clears and refills it in
     * place rather than replacing it.
     */
    public ArrayList<Home_Get_Set> videos = new ArrayList<>();
    public SelectableVideoAdapter adapter;

    /**
     * The framework needs a no-argument constructor to recreate the fragment; the listener then
     * stays null.
     */
    public ProfileFragment() {
    }

    public ProfileFragment(BundleListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Arguments are optional; without them userId, userName and userPic stay null.
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
            userName = getArguments().getString("user_name");
            userPic = getArguments().getString("user_pic");
        }

        titleText = rootView.findViewById(R.id.title_txt);
        profileImage = rootView.findViewById(R.id.user_image);
        fullNameText = rootView.findViewById(R.id.full_name_txt);
        usernameText = rootView.findViewById(R.id.username_txt);
        bioText = rootView.findViewById(R.id.bio_txt);
        followingCount = rootView.findViewById(R.id.following_count_txt);
        fansCount = rootView.findViewById(R.id.fans_count_txt);
        heartCount = rootView.findViewById(R.id.heart_count_txt);
        followButton = rootView.findViewById(R.id.follow_btn);
        emptyText = rootView.findViewById(R.id.empty_txt);
        progressBar = rootView.findViewById(R.id.progress_bar);

        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.following_layout).setOnClickListener(this);
        rootView.findViewById(R.id.fans_layout).setOnClickListener(this);
        profileImage.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // The passed name and picture fill the header at once, so the screen is not blank while
        // the request runs.
        titleText.setText(userName);
        fullNameText.setText(userName);
        showPicture(userPic);
        // No follow button on the signed-in user's own profile
        if (AppPrefs.prefs.getString("u_id", "").equals(userId)) {
            followButton.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.videos_rv);
        // Three thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A tap opens the player at that position; the long-press callback is empty here, so
        // nothing on this screen toggles selection.
        adapter = new SelectableVideoAdapter(getContext(), videos, (position, video, view) -> openVideo(position), (position, video, view) -> {
        });
        recyclerView.setAdapter(adapter);

        // The request is asynchronous; parseProfile fills in the rest of the header and the grid
        // later.
        loadProfile();
        return rootView;
    }

    public final void showPicture(String url) {
        // Skips empty values and the literal text "null" and leaves the current image. Otherwise
        // Picasso loads a 200 by 200 center crop, with the default avatar shown while it loads.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
            Picasso.get().load(url).resize(200, 200).centerCrop()
                    .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon).into(profileImage);
        }
    }

    /**
     * my_fb_id is the signed-in user (empty if none), fb_id the user shown.
     */
    public final void loadProfile() {
        // The spinner stays until parseProfile hides it.
        progressBar.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("my_fb_id", AppPrefs.prefs.getString("u_id", ""));
            params.put("fb_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handed to parseProfile as a raw string.
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=showMyAllVideos", params, this::parseProfile);
    }

    public void parseProfile(String response) {
        progressBar.setVisibility(View.GONE);
        // The list is emptied before parsing. A failed or non-200 reply therefore ends with an
        // empty grid and the empty text visible.
        videos.clear();
        try {
            JSONObject obj = new JSONObject(response);
            // Any code other than "200" leaves the header as it was and the grid empty.
            if (obj.optString("code").equals("200")) {
                // Only the first element of msg is read. A missing msg array throws and is caught
                // below, which also leaves the grid empty.
                JSONObject data = obj.getJSONArray("msg").getJSONObject(0);
                JSONObject userInfo = data.optJSONObject("user_info");
                if (userInfo != null) {
                    // Joins first and last name with a space; optString gives "" for a missing
                    // part, so first "Ana" with no last name becomes "Ana ".
                    String name = userInfo.optString("first_name") + " " + userInfo.optString("last_name");
                    titleText.setText(name);
                    fullNameText.setText(name);
                    usernameText.setText(userInfo.optString("username"));
                    bioText.setText(userInfo.optString("bio"));
                    // The bio line is hidden when the bio is empty or the literal "null".
                    bioText.setVisibility(TextUtils.isEmpty(userInfo.optString("bio")) || userInfo.optString("bio").equals("null") ? View.GONE : View.VISIBLE);
                    // Stored so that openPicture previews the newest picture rather than the
                    // argument value.
                    userPic = userInfo.optString("profile_pic");
                    showPicture(userPic);
                }
                // follow keeps its previous value when the reply has no follow_Status block.
                JSONObject followStatus = data.optJSONObject("follow_Status");
                if (followStatus != null) {
                    follow = followStatus.optString("follow");
                }
                // The button is redrawn from follow even when the status block was missing.
                updateFollowButton();
                followingCount.setText(data.optString("total_following"));
                fansCount.setText(data.optString("total_fans"));
                heartCount.setText(data.optString("total_heart"));

                // A missing user_videos array throws here, after the header and counts have
                // already been set.
                JSONArray videoArray = data.getJSONArray("user_videos");
                // "[0]" stands for no videos
                if (!videoArray.toString().equals("[0]")) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        // userInfo may be null here when the reply had no user_info; it is passed
                        // to VideosFragment.parseVideo as it is.
                        Home_Get_Set video = VideosFragment.parseVideo(videoArray.optJSONObject(i), userInfo);
                        // Every video from this screen is marked public and carries the current
                        // follow state into the player.
                        video.privacy_type = "public";
                        video.follow = follow;
                        videos.add(video);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the grid always matches the cleared or
        // refilled list.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void updateFollowButton() {
        // Only the exact string "1" counts as following; "0", an empty string or any other value
        // shows the follow label.
        followButton.setText(getString("1".equals(follow) ? R.string.unfollow : R.string.follow));
    }

    /**
     * "0" sends "1" (follow), anything else sends "0" (unfollow). Counts are reloaded on success.
     */
    public final void toggleFollow() {
        // Signed-out users are sent to the login screen and nothing is toggled.
        if (!AppPrefs.prefs.getBoolean("is_login", false)) {
            startActivity(new Intent(getActivity(), Login_A.class));
            return;
        }
        // With follow "1" the request sends "0". An unexpected value such as "" also sends "0",
        // because only "0" leads to a follow request.
        final String status = "0".equals(follow) ? "1" : "0";
        // The button stays disabled until the request answers, so repeated taps cannot send
        // overlapping toggles.
        followButton.setEnabled(false);
        VideoApiHelper.followUser(getActivity(), AppPrefs.prefs.getString("u_id", ""), userId, status, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
            }

            @Override
            public void onFailure(String message) {
                // follow is left unchanged on failure, so the label still matches the last known
                // state.
                followButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String message) {
                followButton.setEnabled(true);
                // Local state and the label change first; loadProfile then fetches fresh counts
                // and a fresh follow status.
                follow = status;
                updateFollowButton();
                loadProfile();
            }
        });
    }

    public final void openVideo(int position) {
        Intent intent = new Intent(getActivity(), WatchVideos_F.class);
        // The whole list goes to the player together with the tapped index, so the player can page
        // through this user's videos.
        intent.putExtra("arraylist", videos);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * from_where ("fan" or "following") picks the page of this user's lists.
     */
    public final void openFollowList(String fromWhere) {
        // This fragment is given to the list as its BundleListener, which is how onBundle gets
        // called.
        Fragment fragment = new SearchFragment(this);
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        bundle.putString("from_where", fromWhere);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        ft.addToBackStack(null);
        // The transaction is added to the back stack, so back returns to this profile. The
        // replaced view is rebuilt on return, and onCreateView calls loadProfile again.
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }

    public final void openPicture() {
        Fragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        // Uses userPic, which holds either the argument value or the picture from the latest
        // reply.
        bundle.putString("image_url", userPic);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(app.pnd.adshandler.R.anim.fade_in, app.pnd.adshandler.R.anim.fade_out);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.follow_btn) {
            toggleFollow();
        } else if (id == R.id.following_layout) {
            openFollowList("following");
        } else if (id == R.id.fans_layout) {
            openFollowList("fan");
        } else if (id == R.id.user_image) {
            openPicture();
        }
    }

    /**
     * Back from the follow lists: reload, since follows there change the counts.
     */
    @Override
    public void onBundle(Bundle bundle) {
        // rootView is null before onCreateView, and loadProfile would then touch views that do not
        // exist yet.
        if (rootView != null) {
            loadProfile();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // The empty Bundle carries no data; it only signals that this screen has gone away.
            listener.onBundle(new Bundle());
        }
    }
}
