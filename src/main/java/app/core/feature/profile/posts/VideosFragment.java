/*
 * Shows a profile's videos in a three-column grid. loadVideos posts my_fb_id and fb_id to the
 * server, and parseVideos turns the reply into Home_Get_Set items, refreshes the grid or the empty
 * view, and passes the count to the host. The list reloads when the view is created, whenever the
 * page becomes visible, and on each "newVideo" broadcast through the receiver registered in
 * onCreateView and removed in onDestroyView. A tap opens the player with the full list and the
 * tapped position.
 */
package app.core.feature.profile.posts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import app.common.HttpClient;
import app.core.session.AppPrefs;
import app.profile.ActionListener;
import app.profile.SelectableVideoAdapter;
import app.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of a user's public videos, read from user_videos of the showMyAllVideos reply. A tap plays
 * the whole list from that video. The count goes to the host through onVideoCount.
 */
public class VideosFragment extends Fragment {

    /**
     * Backs the adapter and is the list handed to the player; it is cleared and refilled on each
     * reply.
     */
    public ArrayList<Home_Get_Set> videos = new ArrayList<>();
    /**
     * Stays true for the empty constructor, which then loads the signed-in user's videos.
     */
    public boolean isMyProfile = true;
    public String userId;
    public ActionListener listener;
    public View rootView;
    public RecyclerView recyclerView;
    public SelectableVideoAdapter adapter;
    public RelativeLayout emptyLayout;
    public TextView recordButton, messageText, titleText;
    public Context context;
    public NewVideoReceiver receiver;

    /**
     * Empty constructor for re-creation by the framework; no count is reported then, since
     * listener is null.
     */
    public VideosFragment() {
    }

    @SuppressLint("ValidFragment")
    public VideosFragment(boolean isMyProfile, String userId, ActionListener listener) {
        this.isMyProfile = isMyProfile;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_videos_fragment, container, false);
        context = getContext();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recordButton = rootView.findViewById(R.id.record_button);
        messageText = rootView.findViewById(R.id.text);
        titleText = rootView.findViewById(R.id.title);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // This screen never shows the record button.
        recordButton.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // A tap plays from that position; the second listener does nothing.
        adapter = new SelectableVideoAdapter(context, videos, (position, model, view) -> playVideo(position), (position, model, view) -> {
        });
        recyclerView.setAdapter(adapter);

        loadVideos();
        receiver = new NewVideoReceiver();
        // Registered on the activity for the life of this view; onDestroyView unregisters it.
        getActivity().registerReceiver(receiver, new IntentFilter("newVideo"));
        return rootView;
    }

    public void loadVideos() {
        JSONObject params = new JSONObject();
        try {
            params.put("my_fb_id", AppPrefs.prefs.getString("u_id", ""));
            // My own profile sends u_id for both fields; another profile sends userId as fb_id
            // while my_fb_id stays the signed-in id.
            params.put("fb_id", isMyProfile ? AppPrefs.prefs.getString("u_id", "") : userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // HttpClient delivers the reply on the main thread, so parseVideos can touch views
        // directly.
        HttpClient.post(context, "https://service.example/API/index.php?p=showMyAllVideos", params, this::parseVideos);
    }

    public void parseVideos(String response) {
        // Clearing comes first, so a failed or non-"200" reply leaves an empty grid and a count of
        // 0.
        videos.clear();
        try {
            JSONObject obj = new JSONObject(response);
            // HttpClient's error reply carries code "0", so failures take this same path to the
            // empty view.
            if (obj.optString("code").equals("200")) {
                JSONObject data = obj.getJSONArray("msg").getJSONObject(0);
                JSONObject userInfo = data.optJSONObject("user_info");
                JSONArray videoArray = data.getJSONArray("user_videos");
                // "[0]" stands for no videos
                if (!videoArray.toString().equals("[0]")) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        // Every video shares the profile's user_info as its owner.
                        Home_Get_Set video = parseVideo(videoArray.optJSONObject(i), userInfo);
                        // Each video from this list is marked public.
                        video.privacy_type = "public";
                        videos.add(video);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty text differs between my profile and someone else's.
        showVideos(isMyProfile ? R.string.no_video_yet : R.string.user_not_uploaded_any_videos);
        if (listener != null) {
            // The count is reported on every reply, as 0 on failure.
            listener.onVideoCount(videos.size());
        }
    }

    /** Shows the loaded list, or the empty view with emptyMessage. */
    public final void showVideos(int emptyMessage) {
        adapter.notifyDataSetChanged();
        if (videos.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(R.string.videos));
            messageText.setText(context.getString(emptyMessage));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads one video object. The owner comes from owner when given (the profile's user_info),
     * otherwise from the video's own fb_id and user_info. Missing count, sound or audio_path
     * objects leave those fields unset.
     */
    public static Home_Get_Set parseVideo(JSONObject vidObj, JSONObject owner) {
        Home_Get_Set video = new Home_Get_Set();
        // Without an owner the video object has to carry its own fb_id and user_info.
        if (owner == null) {
            owner = vidObj.optJSONObject("user_info");
            video.fb_id = vidObj.optString("fb_id");
        } else {
            video.fb_id = owner.optString("fb_id");
        }
        // An owner that is still null leaves the name and picture fields unset.
        if (owner != null) {
            video.username = owner.optString("username");
            video.first_name = owner.optString("first_name");
            video.last_name = owner.optString("last_name");
            video.profile_pic = owner.optString("profile_pic");
            video.verified = owner.optString("verified");
        }
        JSONObject count = vidObj.optJSONObject("count");
        if (count != null) {
            video.like_count = count.optString("like_count");
            video.video_comment_count = count.optString("video_comment_count");
            // view_count is read from the key "view".
            video.view_count = count.optString("view");
        }
        JSONObject sound = vidObj.optJSONObject("sound");
        if (sound != null) {
            video.sound_id = sound.optString("id");
            video.sound_name = sound.optString("sound_name");
            // sound_pic is read from the key "thum".
            video.sound_pic = sound.optString("thum");
            video.sound_desc = sound.optString("description");
            video.sound_section = sound.optString("section");
            JSONObject path = sound.optJSONObject("audio_path");
            if (path != null) {
                video.sound_url_mp3 = path.optString("mp3");
                video.sound_url_acc = path.optString("acc");
            }
        }
        video.video_id = vidObj.optString("id");
        video.liked = vidObj.optString("liked");
        video.gif = vidObj.optString("gif");
        video.video_url = vidObj.optString("video");
        video.thum = vidObj.optString("thum");
        video.created_date = vidObj.optString("created");
        video.allow_comments = vidObj.optString("allow_comments");
        video.allow_duet = vidObj.optString("allow_duet");
        video.allow_download = vidObj.optString("allow_download");
        video.video_description = vidObj.optString("description");
        return video;
    }

    public void playVideo(int position) {
        // An analytics event is logged before the player opens.
        DateUtils.logAnalyticsEvent(getActivity(), "UserVideos", 0, "UserVideos");
        Intent i = new Intent(getActivity(), WatchVideos_F.class);
        // The whole list goes to the player together with the tapped index.
        i.putExtra("arraylist", videos);
        i.putExtra("position", position);
        i.putExtra("is_my_profile", isMyProfile);
        startActivity(i);
    }

    public class NewVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast triggers a full reload.
            loadVideos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            // Setting receiver to null keeps a second onDestroyView from unregistering again.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, rootView is null and loading is left to onCreateView; after it,
        // every time the page becomes visible the list reloads.
        if (rootView != null && isVisibleToUser) {
            loadVideos();
        }
    }
}
