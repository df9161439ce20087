/*
 * Bottom sheet that summarizes one video (like count, sound, description, date, uploader name,
 * thumbnail) and lists the users who liked it, with each row marked as followed or not.
 * onCreateView reads the video from the "video_item" argument, binds the header, builds a
 * UserListAdapter over the users list and then sends two independent POSTs: one for the likers and
 * one for the signed-in user's followings. The replies can arrive in either order. Each parser
 * hands its result to the same adapter and redraws, so the follow labels are right once both have
 * landed. Tapping a row dismisses the sheet and opens that user's profile, and tapping the
 * thumbnail dismisses it and opens the player.
 */
package app.likes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.session.AppPrefs;
import app.util.DateUtils;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.StringCallback;
import app.fragment.MainTabsFragment;
import app.profile.ProfileFragment;
import app.pnd.adshandler.R;

import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    public View rootView;
    public ImageView thumbnail;
    public Home_Get_Set videoItem;
    public RecyclerView recyclerView;
    public TextView description;
    public TextView createdDate;
    public TextView likeCountText;
    public TextView userName;
    public TextView soundName;
    public UserListAdapter adapter;
    /**
     * Shared by reference with the adapter, which is built over this same list, so clearing or
     * filling it changes what the adapter shows.
     */
    public ArrayList<Home_Get_Set> users = new ArrayList<>();
    /**
     * Set from the video argument in onCreateView; without that argument the like-users request is
     * sent with this initial value.
     */
    public String videoId ="";
    /**
     * Ids of accounts the signed-in user follows; the adapter labels a row "unfollow" when its
     * fb_id is in here.
     */
    public ArrayList<String> followingIds= new ArrayList<>();
    public LikesDialogFragment(){

    }

    /**
     * Sends the signed-in id (prefs "u_id") and the video id; the reply is parsed in
     * parseLikeUsers from the callback HttpClient invokes.
     */
    public final void loadLikeUsers(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fb_id",AppPrefs.prefs.getString("u_id",""));
            jsonObject.put("video_id",videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=myVideolikeusers", jsonObject, new StringCallback() {
            @Override
            public void accept(String s) {
                parseLikeUsers(s);
            }
        });
    }
    public final void loadFollowings(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Takes the id from AppPrefs.currentUserId, whereas loadLikeUsers reads "u_id" from
            // prefs.
            jsonObject.put("fb_id",AppPrefs.currentUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=get_followings", jsonObject, new StringCallback() {
            @Override
            public void accept(String s) {
                parseFollowings(s);
            }
        });
    }

    public final void openUserVideos(){

        DateUtils.logAnalyticsEvent(getActivity(),"UserVideos",0,"UserVideos");

        Intent intent= new Intent(getActivity(), WatchVideos_F.class);
        // Only the video id is passed, not a list and position, so the player opens on this single
        // video.
        intent.putExtra("video_id",videoItem.video_id);
        startActivity(intent);

    }

    public void openUserProfile(final Home_Get_Set item){
        // Compares against prefs "u_id" with a default of "0"; the signed-in user's own row
        // switches MainTabsFragment to tab index 4 instead of pushing a profile screen.
        if(AppPrefs.prefs.getString("u_id","0").equals(item.fb_id)){
            MainTabsFragment.tabLayout.getTabAt(4).select();
        }else {
            if (BaseUtils.isNetworkConnected(getActivity())) {
                Fragment fragment;
                // The listener given here does nothing with the bundle it receives.
                fragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {

                    }
                });
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Set before replace so they apply to this transaction: enter and exit, then
                // pop-enter and pop-exit for when the back stack is popped.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_top, R.anim.slide_in_from_top, R.anim.slide_out_bottom);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", item.fb_id);
                bundle.putString("user_name", item.fullname);
                bundle.putString("user_pic", item.profile_pic);
                fragment.setArguments(bundle);
                // Adding to the back stack lets Back return from the profile to the screen it
                // replaced.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, fragment).commit();
            } else {
                new NoInternetConnectionDialog().showNoInternetDialog(getActivity());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, com.aliyun.svideo.crop.R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.layout_votes_dialog,container,false);
        rootView.findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(this);
        likeCountText = rootView.findViewById(R.id.number_of_like);
        userName = rootView.findViewById(R.id.user_name);
        description = rootView.findViewById(R.id.description);
        soundName = rootView.findViewById(R.id.sound_name);
        createdDate = rootView.findViewById(R.id.created_date);
        thumbnail = rootView.findViewById(R.id.thumbnails);
        thumbnail.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if(getArguments() != null){
            // The video arrives as a Serializable argument; when it is missing, videoItem stays
            // null and the header is left unbound.
            videoItem = (Home_Get_Set) getArguments().getSerializable("video_item");
        }

        if(videoItem!=null) {
            videoId = videoItem.video_id;
            bindVideo();
        }

       adapter= new UserListAdapter(getActivity(),users,new UserListAdapter.UserClickListener(){

            @Override
            public void onItemClick(int position, Home_Get_Set user, View view, int action) {
                // The adapter reports only clickAction, from both the follow button and the row,
                // so either tap leads to the profile.
                if(action == UserListAdapter.clickAction){
                    // The sheet is dismissed first, then the profile transaction is committed on
                    // the activity's fragment manager.
                    dismiss();
                    openUserProfile(user);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Both requests start after the adapter is attached, so their parsers find it non-null.
        loadLikeUsers();
        loadFollowings();
        return rootView;
    }

    public void parseLikeUsers(String res){
        // Clearing first means a reply replaces rather than appends; since the adapter holds this
        // list it is emptied too, but it is only redrawn when the code is "200".
        users.clear();
        try {
            JSONObject obj= new JSONObject(res);
            String code= obj.optString("code");
            if(code.equals("200")){
                JSONArray msgArr= obj.getJSONArray("msg");
                // "[0]" stands for an empty result
                if(!msgArr.toString().equals("[0]")) {
                    for(int i=0;i<msgArr.length();i++){
                        Home_Get_Set model= new Home_Get_Set();
                        // Each element maps to one liker row: server "name" becomes fullname and
                        // "image" becomes profile_pic.
                        JSONObject userObj= msgArr.optJSONObject(i);
                        model.fb_id =  userObj.optString("fb_id");
                        model.username = userObj.optString("username");
                        model.fullname = userObj.optString("name");
                        model.profile_pic = userObj.optString("image");
                        users.add(model);

                    }
                }
                // Passes the same list the adapter already holds, so the effect that matters is
                // the redraw.
                adapter.setUsers(users);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseFollowings(String res){
        // Same replace-not-append rule as the likers list; the adapter receives this list by
        // reference on a "200" reply.
        followingIds.clear();
        try {
            JSONObject obj= new JSONObject(res);
            String code= obj.optString("code");
            if(code.equals("200")){
                JSONArray msgArr= obj.getJSONArray("msg");
                // "[0]" stands for an empty result, as in the likes list
                if(!msgArr.toString().equals("[0]")) {
                    for(int i = 0; i< msgArr.length(); i++){
                        JSONObject userObj = msgArr.optJSONObject(i);
                        followingIds.add(userObj.optString("fb_id"));
                    }
                }

                // Redraws every row so the follow labels reflect the new ids even if the likers
                // loaded earlier.
                adapter.setFollowingIds(followingIds);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public final void bindVideo() {
        // like_count is a string on the model and is parsed to an int for the received_likes
        // format argument, e.g. "12" fills in 12.
        likeCountText.setText(getString(com.aliyun.svideo.base.R.string.received_likes,Integer.parseInt(videoItem.like_count)));
        // The server can send the literal text "null" for a missing sound, so the label is hidden
        // in that case as well as when empty.
        if(videoItem.sound_name.equals("null") || TextUtils.isEmpty(videoItem.sound_name)){
            soundName.setVisibility(View.GONE);
        }else{
            soundName.setText(videoItem.sound_name);
            soundName.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(videoItem.video_description)){
            description.setVisibility(View.GONE);
        }
        else{
            description.setText(videoItem.video_description);
            description.setVisibility(View.VISIBLE);
        }
        // With no date, the created-date view keeps whatever text the layout gave it.
        if(!TextUtils.isEmpty(videoItem.created_date))
        createdDate.setText(DateUtils.convertDate(videoItem.created_date, DateUtils.DATE_TIME_FORMAT));
        userName.setText(videoItem.username);

        Picasso.get().load(videoItem.thum).into(thumbnail);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.aliyun.svideo.music.R.id.Goback) {
            dismiss();
        } else if (id == R.id.thumbnails) {
            // The sheet is closed before the player activity starts.
            dismiss();
            openUserVideos();
        }
    }
}
