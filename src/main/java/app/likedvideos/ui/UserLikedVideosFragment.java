/*
 * Loads the liked videos of either the signed-in user or the profile's user and parses the reply
 * into the inherited videos list. It then shows the list and reports the count. loadVideos posts
 * the request with parseVideos as its callback. playVideo logs an analytics event and opens the
 * watch screen with the whole list.
 */
package app.likedvideos.ui;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.aliyun.svideo.base.R;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import app.common.HttpClient;
import app.core.feature.profile.posts.VideosFragment;
import app.core.session.AppPrefs;
import app.profile.ActionListener;
import app.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the videos a user has liked, from p=my_liked_video. A tap plays the whole list from that
 * video. The count goes to the host through onLikedVideoCount and stays in videoCount.
 */
public class UserLikedVideosFragment extends VideosFragment {

    /**
     * Static, so it keeps the count from the most recent load across all instances.
     */
    public static int videoCount;

    /**
     * An empty constructor lets the system recreate the fragment after a restore.
     */
    public UserLikedVideosFragment() {
    }

    @SuppressLint("ValidFragment")
    public UserLikedVideosFragment(boolean isMyProfile, String userId, ActionListener listener) {
        super(isMyProfile, userId, listener);
    }

    @Override
    public void loadVideos() {
        JSONObject params = new JSONObject();
        try {
            // An own profile sends the stored id. Otherwise it sends the userId given to the
            // constructor.
            params.put("fb_id", isMyProfile ? AppPrefs.prefs.getString("u_id", "") : userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://service.example/API/index.php?p=my_liked_video", params, this::parseVideos);
    }

    @Override
    public void parseVideos(String response) {
        // Cleared first so a reload replaces the list instead of adding to it. A non-200 code or a
        // parse error leaves the list empty, and the "no video yet" text is shown.
        videos.clear();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optString("code").equals("200")) {
                JSONArray videoArray = obj.getJSONArray("msg");
                // "[0]" stands for no videos
                if (!videoArray.toString().equals("[0]")) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        videos.add(parseVideo(videoArray.optJSONObject(i), null));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counts whatever was added before any exception, e.g. three items parsed before a failure
        // gives 3.
        videoCount = videos.size();
        showVideos(R.string.no_video_yet);
        if (listener != null) {
            listener.onLikedVideoCount(videos.size());
        }
    }

    @Override
    public void playVideo(int position) {
        DateUtils.logAnalyticsEvent(getActivity(), "LikedVideos", 0, "LikedVideos");
        Intent i = new Intent(getActivity(), WatchVideos_F.class);
        // Sends the whole list plus the tapped index, so playback starts there and can move on
        // through the rest.
        i.putExtra("arraylist", videos);
        i.putExtra("position", position);
        startActivity(i);
    }
}
