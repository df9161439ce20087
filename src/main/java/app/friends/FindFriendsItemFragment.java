/*
 * Shows one user's videos as a flippable card stack inside a FriendsPagerAdapter page. The user
 * and origin come from the page arguments. loadArguments runs from onCreateView and again whenever
 * the page becomes visible with a view, and each run posts a request for that user's videos.
 * VideosLoadTask parses the reply off the main thread through parseVideos and parseVideo.
 * setupPager then builds a VideosPagerAdapter of VideoFragment pages, and setupStackView attaches
 * it. Weak references keep the task from holding the fragment or the user alive.
 */
package app.friends;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;

import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.common.StringCallback;
import app.core.session.AppPrefs;

import com.bartoszlipinski.flippablestackview.StackPageTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsItemFragment extends BaseFragment {
    public FlippableStackView stackView;
    public UserData user;
    public VideosPagerAdapter pagerAdapter;
    public String fromWhere;
    /**
     * Index of the last page selected in the stack; it stays -1 until the first onPageSelected
     * call.
     */
    public int currentPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_findfriends_item, container, false);
        stackView = viewRoot.findViewById(R.id.flippable_stack_view);
        loadArguments();
        return viewRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void setupStackView() {
        // Cards stack vertically in portrait and horizontally in any other orientation.
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        stackView.initStack(3, isPortrait ? StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL, .9f, .6f, .8f, StackPageTransformer.Gravity.CENTER);
        // Relies on setupPager having just built pagerAdapter.
        stackView.setAdapter(pagerAdapter);
        stackView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { currentPosition = position; }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Runs on VideosLoadTask's background thread and returns a new list, never null. Only the
     * first element of msg is read, and its user_info and follow_Status values are copied onto
     * every entry.
     */
    public ArrayList<Home_Get_Set> parseVideos(String response){
        ArrayList<Home_Get_Set> videos = new ArrayList<>();
    try{
        JSONObject mainJson = new JSONObject(response);
        String code = mainJson.optString("code");
        if(code.equals("200")) {
            JSONArray msgArray = mainJson.getJSONArray("msg");
            JSONObject msgObj = msgArray.getJSONObject(0);

            JSONObject user_info_Obj = msgObj.optJSONObject("user_info");
            String fbId = user_info_Obj.optString("fb_id");
            String firstName = user_info_Obj.optString("first_name");
            String lastName = user_info_Obj.optString("last_name");
            String profilePic = user_info_Obj.optString("profile_pic");
            String verified = user_info_Obj.optString("verified");
            String username = user_info_Obj.optString("username");

            JSONObject follow_Status_ob = msgObj.optJSONObject("follow_Status");
            String follow = follow_Status_ob.optString("follow");
            String total_fans = msgObj.optString("total_fans");

            // Both arrays are required. If either key is missing, getJSONArray throws before
            // anything is added, and the method returns an empty list.
            JSONArray user_videos_Array = msgObj.getJSONArray("user_videos");
            JSONArray private_video_array = msgObj.getJSONArray("private_video");
            // An array whose text is exactly [0] is treated as holding no videos, so the loop is
            // skipped and the fallback entry below is added.
            if (!user_videos_Array.toString().equals("[0]")) {
                for (int j = 0; j < user_videos_Array.length(); j++) {
                    JSONObject videoObj = user_videos_Array.optJSONObject(j);
                    Home_Get_Set homeGetSet = parseVideo(videoObj);
                    homeGetSet.fb_id = fbId;
                    homeGetSet.first_name = firstName;
                    homeGetSet.last_name = lastName;
                    homeGetSet.profile_pic = profilePic;
                    homeGetSet.verified = verified;
                    homeGetSet.username = username;
                    // Every entry built from user_videos is marked public. total_heart and
                    // total_following come from the message object, so each entry carries the same
                    // values.
                    homeGetSet.privacy_type = "public";
                    String total_heart = msgObj.optString("total_heart");
                    String total_following = msgObj.optString("total_following");
                    homeGetSet.total_heart = total_heart;
                    homeGetSet.total_following = total_following;
                    homeGetSet.follow = follow;
                    homeGetSet.total_fans = total_fans;
                    videos.add(homeGetSet);
                }
            }
            // A user without videos still gets one entry carrying the profile data
            if (videos.size() == 0) {
                Home_Get_Set homeGetSet = new Home_Get_Set();
                homeGetSet.fb_id = fbId;
                homeGetSet.first_name = firstName;
                homeGetSet.last_name = lastName;
                homeGetSet.profile_pic = profilePic;
                homeGetSet.verified = verified;
                homeGetSet.username = username;
                homeGetSet.follow = follow;
                homeGetSet.total_fans = total_fans;
                videos.add(homeGetSet);
            }
        }
    }catch (JSONException e){e.printStackTrace();}
        // A JSONException is logged and the entries built so far are returned; a code other than
        // "200" gives an empty list.
        return videos;
}
    /**
     * Copies the count, sound and audio_path sub-objects and the video's own fields onto a new
     * entry, leaving profile and follow fields for parseVideos to fill. Note the key mapping:
     * "view" becomes view_count, the sound's "thum" becomes sound_pic, and "description" becomes
     * video_description. Missing string keys read as empty strings.
     */
    public final Home_Get_Set parseVideo(JSONObject videoObj){
        Home_Get_Set homeGetSet = new Home_Get_Set();
        JSONObject countObj = videoObj.optJSONObject("count");
        String like_count = countObj.optString("like_count");
        String video_comment_count = countObj.optString("video_comment_count");
        String view_count = countObj.optString("view");
        homeGetSet.like_count = like_count;
        homeGetSet.video_comment_count = video_comment_count;
        homeGetSet.view_count = view_count;

        JSONObject soundObj = videoObj.optJSONObject("sound");
        String sound_id = soundObj.optString("id");
        String sound_name = soundObj.optString("sound_name");
        String sound_pic = soundObj.optString("thum");
        homeGetSet.sound_id = sound_id;
        homeGetSet.sound_name = sound_name;
        homeGetSet.sound_pic = sound_pic;

        JSONObject sound_url_Obj = soundObj.optJSONObject("audio_path");
        String sound_url_mp3 = sound_url_Obj.optString("mp3");
        String sound_url_acc = sound_url_Obj.optString("acc");
        homeGetSet.sound_url_mp3 = sound_url_mp3;
        homeGetSet.sound_url_acc = sound_url_acc;

        String video_id = videoObj.optString("id");
        String liked = videoObj.optString("liked");
        String gif = videoObj.optString("gif");
        String video_url = videoObj.optString("video");
        String thum = videoObj.optString("thum");
        String created_date = videoObj.optString("created");
        String allow_comments = videoObj.optString("allow_comments");
        String allow_duet = videoObj.optString("allow_duet");
        String allow_download = videoObj.optString("allow_download");
        String description = videoObj.optString("description");
        homeGetSet.video_id = video_id;
        homeGetSet.liked = liked;
        homeGetSet.gif = gif;
        homeGetSet.video_url = video_url;
        homeGetSet.thum = thum;
        homeGetSet.created_date = created_date;
        homeGetSet.allow_comments = allow_comments;
        homeGetSet.allow_duet = allow_duet;
        homeGetSet.allow_download = allow_download;
        homeGetSet.video_description = description;
        return homeGetSet;
    }

    /**
     * Reads the user and origin again on every call. With no arguments, or no user_data, no
     * request is made.
     */
    public final void loadArguments(){
        if(getArguments()!=null) {
            user = (UserData) getArguments().getSerializable("user_data");
            fromWhere = getArguments().getString("from_where");
        }
        if(user!=null) fetchVideos();
    }

    /**
     * Expects AppPrefs.prefs to be loaded already. It sends the stored u_id as the requester and
     * the page user's fbId as the target.
     */
    public final void fetchVideos(){
        String u_id = AppPrefs.userId;
        String fb_id = MainMenuActivity.fbId;
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("my_fb_id",AppPrefs.prefs.getString("u_id",""));
            jsonObject.put("fb_id",user.fbId);
        }catch (JSONException e){e.printStackTrace();}
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=showMyAllVideos", jsonObject, new StringCallback() {
            @Override
            public void accept(String s) {
                // The user reference is passed along, so the adapter gets the user this request
                // was made for.
                new VideosLoadTask(new WeakReference<>(FindFriendsItemFragment.this),new WeakReference<>(user)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,s);
            }
        });
    }

    /**
     * Ignores a null or empty list and a null reference. The isAdded check matters because
     * getChildFragmentManager is only usable while the fragment is attached.
     */
    public final void setupPager(ArrayList<Home_Get_Set> videos, WeakReference<UserData> userRef){
        if(videos!=null && !videos.isEmpty() && userRef!=null) {
            if (!isAdded()) return;
            pagerAdapter = new VideosPagerAdapter(getChildFragmentManager(), videos, userRef.get(),fromWhere);
            setupStackView();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes visible after its view exists reloads its arguments. Each visit
        // therefore sends a new request, and a successful reply rebuilds the stack.
        if(isVisibleToUser && isAdded() && getView()!=null) loadArguments();
    }

    /**
     * videos is written in doInBackground and read in onPostExecute, and AsyncTask orders the two
     * so the main thread sees the parsed list. If the fragment has been collected by either step,
     * nothing is shown.
     */
    public static class VideosLoadTask extends AsyncTask<String,Void,String>{
        public ArrayList<Home_Get_Set> videos;
        public final WeakReference<FindFriendsItemFragment> fragmentRef;
        public final WeakReference<UserData> userRef;
        public VideosLoadTask(WeakReference<FindFriendsItemFragment> fragmentRef, WeakReference<UserData> userRef){
            this.fragmentRef = fragmentRef;
            this.userRef = userRef;
        }

        public final FindFriendsItemFragment getFragment(){
            return fragmentRef.get();
        }

        @Override
        public String doInBackground(String... strings) {
            FindFriendsItemFragment fragment = getFragment();
            if(fragment!=null) videos = fragment.parseVideos(strings[0]);
            return null;
        }
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            FindFriendsItemFragment fragment = getFragment();
            if(fragment!=null) fragment.setupPager(videos,userRef);
        }
    }

    /**
     * Builds one VideoFragment per video and keeps each created page in fragments, keyed by
     * position; that map is created on first use.
     */
    public static class VideosPagerAdapter extends FragmentPagerAdapter {
        public SparseArray<VideoFragment> fragments = null;
        public String fromWhere;
        public ArrayList<Home_Get_Set>videos;
        public UserData user;
        public VideosPagerAdapter(@NonNull FragmentManager fm, ArrayList<Home_Get_Set> videos, UserData user,String fromWhere) {
            super(fm);
            this.videos = videos;
            this.user = user;
            this.fromWhere = fromWhere;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page gets the full video list plus its own position, the owner's fbId and the
            // origin tag; user must be non-null here because its fbId is read.
            VideoFragment videoFragment = VideoFragment.newInstance(0);
            videoFragment.setVideos(videos);
            Bundle bundle = new Bundle();
            bundle.putInt("position",position);
            bundle.putString("fb_id",user.fbId);
            bundle.putString("from_where",fromWhere);
            videoFragment.setArguments(bundle);
            if(fragments==null) fragments = new SparseArray<>();
            fragments.put(position,videoFragment);
            return videoFragment;
        }

        // Always recreate pages when the data set changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
