/*
 * Shows a pager of user cards, one FindFriendsItemFragment per user, below a top padding passed in
 * through newInstance. Inside FindFriendsActivity it reuses that activity's filtered search
 * results or its cached friend list, and asks the server only when neither is available.
 * FetchUsersTask parses a server reply off the main thread into the users field and pushes it to
 * the activity. setupAdapter then builds a FriendsPagerAdapter on the main thread. The static
 * sourceTag is shared by all instances and handed to the adapter as each page's origin.
 */
package app.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.customViewPager.MultiViewPager;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.findFriends.FindFriendsActivity;

import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import com.customViewPager.ScalePageTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsFragment extends BaseFragment {
    public static String sourceHome = "from_home";
    /**
     * Being static, a value set through any instance applies to every FindFriendsFragment that
     * builds an adapter afterwards.
     */
    public static String sourceTag = null;
    public static String sourceInvite = "from_invite";
    public MultiViewPager viewPager;
    public List<UserData> users;
    public BundleListener listener;

    public static FindFriendsFragment newInstance(int paddingTop){
        Bundle args = new Bundle();
        args.putInt("parent_top_padding",paddingTop);
        FindFriendsFragment fragment = new FindFriendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_findfriends, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false,new ScalePageTransformer());
        applyTopPadding();
        // Reuse the activity's search results or cached list before asking the server
        if(getActivity() instanceof  FindFriendsActivity) {
            // Search results are used only when the search box holds non-blank text and the
            // filtered list is non-empty. Otherwise a non-empty cached list is used, and a request
            // goes out only when both are unavailable.
            if(!((FindFriendsActivity)getActivity()).searchEdit.getText().toString().trim().isEmpty() && ((FindFriendsActivity)getActivity()).getFilteredFriends()!=null && !((FindFriendsActivity) getActivity()).getFilteredFriends().isEmpty()){
               users = ((FindFriendsActivity)getActivity()).getFilteredFriends();
               setupAdapter(users);
           }else {
               if(((FindFriendsActivity)getActivity()).getFriends()!=null && !((FindFriendsActivity) getActivity()).getFriends().isEmpty()) {
                   users = ((FindFriendsActivity)getActivity()).getFriends();
                   setupAdapter(users);
               }else {
                   fetchUsers();
               }
           }
        }else {
            fetchUsers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener gets an empty Bundle, a plain signal that carries no data.
        if(listener!=null) listener.onBundle(new Bundle());
    }

    public void setListener(BundleListener listener) {
        this.listener = listener;
    }

    public void setSourceTag(String sourceTag) {
        FindFriendsFragment.sourceTag = sourceTag;
    }

    public final void applyTopPadding(){
        Bundle arg = getArguments();
        // Without arguments the pager keeps the padding from its layout.
        if(arg!=null){
            // A missing key falls back to 0, so the pager then loses any top padding set in its
            // layout.
            int paddingTop = arg.getInt("parent_top_padding",0);
            viewPager.setPadding(0,paddingTop,0,0);
        }
    }

    public final void setupAdapter(List<UserData> users){
        // The loading dialog is dismissed first. This happens even when the list is null or empty,
        // in which case the pager gets no adapter.
        VideoApiHelper.dismissLoadingDialog();
        if(users!=null && !users.isEmpty()) {
            FriendsPagerAdapter adapter = null;
            // Inside FindFriendsActivity the fragment's own manager is used. Elsewhere the child
            // manager is used only while the fragment is added; otherwise no adapter is set.
            if (getActivity() instanceof FindFriendsActivity)
                adapter = new FriendsPagerAdapter(getFragmentManager(), users, sourceTag);
            else if (isAdded() && getChildFragmentManager() != null)
                adapter = new FriendsPagerAdapter(getChildFragmentManager(),users,sourceTag);
            if (adapter != null) viewPager.setAdapter(adapter);
        }
    }

    public final void fetchUsers(){
        JSONObject jsonObject = new JSONObject();
        // The shared preferences are loaded here if they have not been loaded yet; the id sent is
        // the stored u_id, or "0" when none is stored.
        if(AppPrefs.prefs == null) AppPrefs.prefs = getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        try{
            jsonObject.put("fb_id",AppPrefs.prefs.getString("u_id","0"));
        }catch(JSONException e){e.printStackTrace();}
        HttpClient.post(getActivity(), "https://service.example/API/index.php?p=userLists", jsonObject, new StringCallback() {
            @Override
            public void accept(final String s) {
                // The weak reference lets the fragment be collected while parsing runs, in which
                // case the task does nothing.
                new FetchUsersTask(new WeakReference<>(FindFriendsFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,s);
            }
        });
   }

   /**
    * Runs on the task's background thread. It replaces users with a new list before parsing, so a
    * reply whose code is not "200", or that fails to parse, leaves an empty or partly filled list.
    */
   public final void parseUsers(String response){
       String tag = "FindFriendsFragment - parseData - ";
       String msg = tag+response;
       users = new ArrayList<>();
       try {
           JSONObject mainJson = new JSONObject(response);
           String code = mainJson.optString("code");
           if(code.equals("200")) {
               JSONArray msgArray = mainJson.getJSONArray("msg");
               for (int i = 0; i < msgArray.length(); i++) {
                   JSONObject usersObj = msgArray.optJSONObject(i);
                   UserData userData = new UserData();
                   userData.fbId = usersObj.optString("fb_id");
                   userData.username = usersObj.optString("username");
                   userData.verified = usersObj.optString("verified");
                   userData.firstName = usersObj.optString("first_name");
                   userData.lastName = usersObj.optString("last_name");
                   // Joined with one space, so first name "Ann" and last name "Lee" give "Ann
                   // Lee"; missing keys read as empty strings.
                   userData.name = userData.firstName + " " + userData.lastName;
                   userData.gender = usersObj.optString("gender");
                   userData.bio = usersObj.optString("bio");
                   userData.profilePic = usersObj.optString("profile_pic");

                   JSONObject followStatObj = usersObj.optJSONObject("follow_Status");
                   userData.follow = followStatObj.optString("follow");
                   userData.followStatusButton = followStatObj.optString("follow_status_button");

                   users.add(userData);
               }
               // Only a successful reply is pushed to the host activity through addFriends.
               if(getActivity() instanceof FindFriendsActivity) ((FindFriendsActivity)getActivity()).addFriends(users);
           }
       }catch (JSONException e){e.printStackTrace();}
   }

   /**
    * Parses in doInBackground and installs the adapter in onPostExecute, which AsyncTask runs on
    * the main thread. The parsed list travels through the fragment's users field, not through the
    * String result, which is always null.
    */
   public static class FetchUsersTask extends AsyncTask<String,Void,String>{
       public final WeakReference<FindFriendsFragment>fragmentRef;
       public FetchUsersTask(WeakReference<FindFriendsFragment>fragmentRef){
           this.fragmentRef = fragmentRef;
       }
       public final FindFriendsFragment getFragment(){
           return fragmentRef.get();
       }
       @Override
       public String doInBackground(String... strings) {
           FindFriendsFragment fragment = getFragment();
           if(fragment!=null) fragment.parseUsers(strings[0]);
           return null;
       }
       @Override
       public void onPostExecute(String s) {
           super.onPostExecute(s);
           FindFriendsFragment fragment = getFragment();
           if(fragment!=null){
               fragment.setupAdapter(fragment.users);
           }
       }
   }
}
