package app.likedvideos.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import app.core.feature.profile.posts.VideosFragment;
import app.core.session.AppPrefs;
import app.profile.ActionListener;
import app.profile.SelectableVideoAdapter;
import app.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the videos a user has liked, from p=my_liked_video. A tap plays the whole list from that
 * video. The count goes to the host through onFourthAction and stays in videoCount.
 */
public class UserLikedVideosFragment extends Fragment {

    public static int videoCount;
    public ArrayList<Home_Get_Set> videos = new ArrayList<>();
    public boolean isMyProfile = true;
    public String userId;
    public ActionListener listener;
    public View rootView;
    public RecyclerView recyclerView;
    public SelectableVideoAdapter adapter;
    public RelativeLayout emptyLayout;
    public TextView recordButton, messageText, titleText;
    public Context context;

    public UserLikedVideosFragment() {
    }

    @SuppressLint("ValidFragment")
    public UserLikedVideosFragment(boolean isMyProfile, String userId, ActionListener listener) {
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
        recordButton.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new SelectableVideoAdapter(context, videos, (position, model, view) -> playVideo(position), (position, model, view) -> {
        });
        recyclerView.setAdapter(adapter);

        loadVideos();
        return rootView;
    }

    public final void loadVideos() {
        JSONObject params = new JSONObject();
        try {
            params.put("fb_id", isMyProfile ? AppPrefs.prefs.getString("u_id", "") : userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://service.example/API/index.php?p=my_liked_video", params, this::parseVideos);
    }

    public void parseVideos(String response) {
        videos.clear();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optString("code").equals("200")) {
                JSONArray videoArray = obj.getJSONArray("msg");
                // "[0]" stands for no videos
                if (!videoArray.toString().equals("[0]")) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        videos.add(VideosFragment.parseVideo(videoArray.optJSONObject(i), null));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        videoCount = videos.size();
        if (videos.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(R.string.videos));
            messageText.setText(context.getString(R.string.no_video_yet));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFourthAction(videos.size());
        }
    }

    public final void playVideo(int position) {
        DateUtils.logAnalyticsEvent(getActivity(), "LikedVideos", 0, "LikedVideos");
        Intent i = new Intent(getActivity(), WatchVideos_F.class);
        i.putExtra("arraylist", videos);
        i.putExtra("position", position);
        startActivity(i);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView != null && isVisibleToUser) {
            loadVideos();
        }
    }
}
