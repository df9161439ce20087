/*
 * Shows a grid of videos for one hashtag. onCreateView reads the tag from the fragment arguments,
 * sets up the header, scroll and grid views, and then calls loadVideosByTag. That method posts the
 * user id, tag and session token to the hashtag search endpoint through HttpClient, and its
 * callback hands the response text to parseVideos. parseVideos refills the videos list that
 * SelectableVideoAdapter also holds and refreshes the grid. Tapping a cell opens WatchVideos_F
 * with the whole list and the tapped index. The progress bar is shown when a request starts and
 * hidden once a response arrives.
 */
package app.hashtag.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.profile.SelectableVideoAdapter;

import com.facebook.R;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashTagFragment extends BaseFragment {

    public View rootView;
    public TextView titleView, subtitleView;
    /**
     * Set from the "tag" argument and shown in both header text views; it stays null when the
     * fragment has no arguments.
     */
    public String tag;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;


    /**
     * This is the backing list handed to SelectableVideoAdapter. parseVideos clears and refills
     * this same instance, so it must not be replaced after the adapter is built.
     */
    public ArrayList<Home_Get_Set> videos;
    public SelectableVideoAdapter adapter;
    public ProgressBar progressBar;

    public RelativeLayout bottomLayout;
    public LinearLayout headerLayout;

    public Context context;

    public HashTagFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_hasttag_frg, container, false);

        context = getContext();
        // AppPrefs.prefs is a shared static that is filled here only when it is still null.
        // loadVideosByTag reads the user id from it, so it has to exist before that call.
        if (AppPrefs.prefs == null) {
            AppPrefs.prefs = getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
        }


        titleView = rootView.findViewById(R.id.title_tv);
        subtitleView = rootView.findViewById(R.id.subtitle_tv);
        titleView.setText(tag);
        subtitleView.setText(tag);
        recyclerView = rootView.findViewById(R.id.videos_rv);

        scrollView = rootView.findViewById(R.id.scrollView);
        headerLayout = rootView.findViewById(R.id.header_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_rv);

        // Runs after the first layout pass. It reads the header's measured height, then on the
        // bottom layout's next pass sets that layout's height to its own measured height plus the
        // header's. For example, a 200 px header and a 1000 px bottom area give 1200 px. Each
        // listener removes itself; otherwise every later pass would add the header height again to
        // the already enlarged bottom layout.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int headerHeightPx = headerLayout.getMeasuredHeight();
                headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        final int bottomHeightPx = bottomLayout.getMeasuredHeight();
                        lp.height = headerHeightPx + bottomHeightPx;
                        bottomLayout.setLayoutParams(lp);
                        bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        });
        // From API 23 on, the grid's nested scrolling follows the outer scroll view. It stays off
        // while the scroll view can still move down and is switched on once the scroll view
        // reaches its bottom. Older versions get no listener and keep nested scrolling on from the
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (!scrollView.canScrollVertically(1)) {
                        recyclerView.setNestedScrollingEnabled(true);

                    } else {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }

            });

        }

        recyclerView = rootView.findViewById(R.id.videos_rv);
        // Three columns; the adapter positions passed to openPlayer index straight into videos.
        GridLayoutManager videoLayoutManager = new GridLayoutManager(context, 3); //Grid colum count
        recyclerView.setLayoutManager(videoLayoutManager);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            recyclerView.setNestedScrollingEnabled(true);

        }
        videos = new ArrayList<>();
        adapter = new SelectableVideoAdapter(context,
                videos,
                new SelectableVideoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Home_Get_Set video, View view) {
                        // handle item Click
                        openPlayer(position);
                    }
                },
                new SelectableVideoAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, Home_Get_Set video, View view) {

                    }
                });
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress_bar);

        // The back arrow uses the hosting activity's own back handling.
        rootView.findViewById(R.id.back_iv).setOnClickListener(view -> getActivity().onBackPressed());

        loadVideosByTag();


        return rootView;
    }


    /**
     * The request carries fb_id from the stored "u_id" (an empty string if none is stored), the
     * hashtag and MainMenuActivity's token. A JSONException while building it is only logged, and
     * the post is still sent with whatever fields were added.
     */
    public final void loadVideosByTag() {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();
        try {
            params.put("fb_id", AppPrefs.prefs.getString("u_id", ""));
            params.put("tag", tag);
            params.put("token", MainMenuActivity.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://api-host.example/API/index.php?p=SearchByHashTag",
                params, new StringCallback() {

                    @Override
                    public void accept(String response) {
                        // Hidden as soon as a response arrives, before parseVideos runs;
                        // parseVideos hides it again on each of its paths.
                        progressBar.setVisibility(View.GONE);
                        parseVideos(response);
                    }
                });
    }

    /**
     * Sends the full current list under "arraylist" and the tapped grid index under "position".
     * The index only matches the right video while this list keeps the order the grid shows.
     */
    public final void openPlayer(int position) {
        Intent intent = new Intent(getActivity(), WatchVideos_F.class);
        intent.putExtra("arraylist", videos);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * The list is cleared first, so each response replaces earlier results instead of adding to
     * them. Only a "code" of "200" is read further. Each element of the "msg" array becomes one
     * Home_Get_Set, built from the video object and its nested "user_info", "count" and "sound"
     * objects, and optString reads any missing string field as an empty string. A body that is not
     * JSON, or that lacks a "msg" array, ends in the catch block, which hides the progress bar and
     * logs the error.
     */
    public void parseVideos(String response) {
        videos.clear();
        try {
            JSONObject res = new JSONObject(response);
            if (res.optString("code").equals("200")) {
                JSONArray array = res.getJSONArray("msg");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject videoobj = array.optJSONObject(i);
                    JSONObject userobj = videoobj.optJSONObject("user_info");
                    Home_Get_Set home_get_set = new Home_Get_Set();
                    home_get_set.fb_id = videoobj.optString("fb_id");
                    home_get_set.first_name = userobj.optString("first_name");
                    home_get_set.last_name = userobj.optString("last_name");
                    home_get_set.profile_pic = userobj.optString("profile_pic");
                    home_get_set.verified = userobj.optString("verified");

                    JSONObject countObj = videoobj.optJSONObject("count");
                    home_get_set.like_count = countObj.optString("like_count");
                    home_get_set.video_comment_count = countObj.optString("video_comment_count");
                    // The view count is read from the "view" key of the count object.
                    home_get_set.view_count = countObj.optString("view");
                    JSONObject sound = videoobj.optJSONObject("sound");
                    home_get_set.sound_id = sound.optString("id");
                    home_get_set.sound_name = sound.optString("sound_name");
                    home_get_set.sound_pic = sound.optString("thum");

                    home_get_set.video_id = videoobj.optString("id");
                    home_get_set.liked = videoobj.optString("liked");
                    home_get_set.gif = videoobj.optString("gif");
                    home_get_set.video_url = videoobj.optString("video");
                    home_get_set.thum = videoobj.optString("thum");
                    home_get_set.created_date = videoobj.optString("created");
                    home_get_set.video_description = videoobj.optString("description");


                    videos.add(home_get_set);

                }

                // One full refresh after the loop rather than one per added item.
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears VideoApiHelper's cache for this context when the fragment leaves its activity.
        VideoApiHelper.clearCache(context);
    }
}
