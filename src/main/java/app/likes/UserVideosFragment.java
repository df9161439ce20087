/*
 * Lists one user's videos that have received at least one like. onCreateView picks the user (the
 * "id" argument, else the signed-in user), and onViewCreated wires the views, attaches a
 * VideoAdapter over the shared videos list and posts the request. The reply hides the loading
 * layout and is parsed into that list. Tapping a thumbnail opens the player on the whole filtered
 * list at that position, and tapping a like count opens LikesDialogFragment for that video. On
 * detach the optional BundleListener receives an empty bundle.
 */
package app.likes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.session.AppPrefs;
import app.util.DateUtils;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.StringCallback;
import app.base.ui.BaseFragment;

import com.aliyun.svideo.base.R;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVideosFragment extends BaseFragment implements View.OnClickListener{
    public View rootView;
    public RelativeLayout emptyView,loadingLayout;
    public ProgressBar progressBar;
    public TextView countText;
    public RecyclerView recyclerView;
    /**
     * Same list instance the adapter renders; parseUserVideos changes it in place.
     */
    public ArrayList<Home_Get_Set> videos = new ArrayList<>();
    public VideoAdapter adapter;
    /**
     * Set only by the one-argument constructor; with the no-arg constructor nothing is notified on
     * detach.
     */
    public BundleListener listener;
    /**
     * Chosen in onCreateView, which runs before onViewCreated starts the request that uses it.
     */
    public String userId;
    public UserVideosFragment(){

    }
    public UserVideosFragment(BundleListener listener){
        this.listener = listener;
    }

    public final void loadUserVideos(){
        JSONObject jsonObject = new JSONObject();
        try {
            // my_fb_id is the signed-in user and fb_id is the profile being shown; they are the
            // same when no "id" argument was given.
            jsonObject.put("my_fb_id",AppPrefs.prefs.getString("u_id",""));
            jsonObject.put("fb_id",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=showMyAllVideos", jsonObject, new StringCallback() {
            @Override
            public void accept(String s) {
                // A response that arrives after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // Hidden before parsing, so it goes away whether the reply parses or not.
                loadingLayout.setVisibility(View.GONE);
                parseUserVideos(s);
            }
        });
    }

    public final void openVideo(int position){

        DateUtils.logAnalyticsEvent(getActivity(),"UserVideos",0,"UserVideos");

        Intent intent= new Intent(getActivity(), WatchVideos_F.class);
        // The list goes as a Serializable extra; position indexes this filtered list, which
        // matches adapter positions because the adapter shows the same list.
        intent.putExtra("arraylist",videos);
        intent.putExtra("position",position);
        startActivity(intent);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= createAdRootView(inflater,container,R.layout.layout_user_videos);
        if(getArguments() != null){
            userId = getArguments().getString("id");
        }else
        {
            // Used when the fragment has no arguments: the signed-in user's own videos are shown.
            userId = AppPrefs.prefs.getString("u_id","");
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(listener != null){
            // The bundle is empty; the call only signals that this screen has gone.
            listener.onBundle(new Bundle());
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_layout);
        view.findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(this);
        countText = view.findViewById(R.id.number_of_like);
        progressBar = view.findViewById(R.id.progress_bar);
        loadingLayout = view.findViewById(R.id.loading_layout);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter= new VideoAdapter(getActivity(),videos,new VideoAdapter.VideoClickListener(){

            @Override
            public void onItemClick(int position, Home_Get_Set video, View view) {
                // VideoAdapter reports the holder's own thumbnail or like-count view, so the view
                // id tells which one was tapped.
                if(view.getId() == R.id.thumbnails)
                    openVideo(position);
                else if(view.getId() == R.id.like_count){
                    LikesDialogFragment dialog = new LikesDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video_item", video);
                    dialog.setArguments(bundle);
                    // The whole video model is passed so the dialog can fill its header without
                    // another request.
                    dialog.show(getFragmentManager(), dialog.getTag());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadUserVideos();

    }

    public void parseUserVideos(String res){
        // videos is shared with the adapter, so clearing it empties the adapter's data too, and
        // the adapter is told at once, since an error below leaves the list empty.
        videos.clear();
        adapter.notifyDataSetChanged();
        try {
            JSONObject obj= new JSONObject(res);
            String code= obj.optString("code");
            if(code.equals("200")){
                JSONArray msgArr= obj.getJSONArray("msg");
                // Only the first element of msg is read; it carries both the owner's user_info and
                // the user_videos array.
                JSONObject respObj= msgArr.getJSONObject(0);

                JSONObject userInfo = respObj.optJSONObject("user_info");
                JSONArray userVideoArr= respObj.getJSONArray("user_videos");
                // "[0]" stands for an empty result
                if(!userVideoArr.toString().equals("[0]")) {
                    for(int i=0;i<userVideoArr.length();i++){
                        JSONObject video_obj = userVideoArr.optJSONObject(i);
                        Home_Get_Set videoModel= new Home_Get_Set();
                        // Owner fields come from user_info and are copied onto every video model,
                        // since the video objects do not carry them.
                        videoModel.first_name = userInfo.optString("first_name");
                        videoModel.last_name = userInfo.optString("last_name");
                        videoModel.profile_pic = userInfo.optString("profile_pic");
                        videoModel.verified = userInfo.optString("verified");
                        videoModel.username = userInfo.optString("username");

                        // Counts, sound and audio paths are nested objects on each video, read one
                        // level at a time.
                        JSONObject countObj= video_obj.optJSONObject("count");
                        videoModel.like_count =  countObj.optString("like_count");
                        videoModel.video_comment_count =  countObj.optString("video_comment_count");
                        videoModel.view_count =  countObj.optString("view");


                        JSONObject sounObj= video_obj.optJSONObject("sound");
                        videoModel.sound_id = sounObj.optString("id");
                        videoModel.sound_name = sounObj.optString("sound_name");
                        videoModel.sound_pic = sounObj.optString("thum");
                        JSONObject audioPathObj= sounObj.optJSONObject("audio_path");
                        videoModel.sound_url_mp3 = audioPathObj.optString("mp3");
                        videoModel.sound_url_acc = audioPathObj.optString("acc");

                        videoModel.video_id = video_obj.optString("id");
                        videoModel.liked = video_obj.optString("liked");
                        videoModel.gif = video_obj.optString("gif");
                        videoModel.video_url = video_obj.optString("video");
                        videoModel.thum = video_obj.optString("thum");
                        videoModel.created_date = video_obj.optString("created");
                        videoModel.video_description = video_obj.optString("description");
                        // only videos that received likes are listed
                        if(!TextUtils.isEmpty(videoModel.like_count) && Integer.parseInt(videoModel.like_count) > 0)
                        videos.add(videoModel);

                    }
                }
                // Runs before setVideos; e.g. three videos with like_count "3", "0" and "" leave
                // one entry, so the empty view hides and the count text shows 1.
                updateEmptyState();
                adapter.setVideos(videos);
            }else{
                // A non-"200" reply leaves the list cleared above, so the empty view is shown.
                updateEmptyState();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Shows the empty view when nothing was added before the error.
            updateEmptyState();
        }
    }
    public final void updateEmptyState(){
        // When the list is empty only the empty view changes; countText keeps its previous text.
        if(videos.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            countText.setText(getString(R.string.received_likes_new,videos.size()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.aliyun.svideo.music.R.id.Goback) {
            // Goes back through the hosting activity, the same as pressing the Back key.
            getActivity().onBackPressed();
        }
    }
}
