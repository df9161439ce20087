/*
 * Shows either the followers or the followings of one user in a scrolling list, fetched from the
 * server as JSON. onCreateView builds the views and the adapter over the shared items list, then
 * starts loadFollowers or loadFollowings depending on listType. The matching parse method refills
 * items and updates the adapter, progress bar and empty view. Row taps come back through the
 * adapter callback to handleItemClick, which opens a profile or, only on the signed-in user's own
 * list, follows, unfollows or removes a follower; those actions edit items in place and report the
 * new size through countListener. filterItems shows a username subset without changing items.
 */
package app.follow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import app.core.session.AppPrefs;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.profile.ProfileFragment;
import app.profile.ProfileFragment2;

import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListFragment extends Fragment {


    /**
     * Shared labels for the two list kinds; updateEmptyView compares listType against
     * followingType when it picks the empty-state texts.
     */
    public static String followingType = "following";
    public static String fanType = "fan";
    /**
     * Chooses which list this fragment shows. The default applies when the no-argument constructor
     * runs, and onCreateView, handleItemClick and updateEmptyView each compare it with different
     * case rules.
     */
    public String listType = "Followers";
    public UserListAdapter adapter;
    /**
     * Created in onCreateView, so every method that reads or edits it needs the view to have been
     * created first; the parse methods, toggleFollow, removeFollower and filterItems all work on
     * this one list.
     */
    public ArrayList<FollowUser> items;
    public RecyclerView recyclerView;
    public Context context;
    /**
     * Id of the user whose list is shown; it is sent as fb_id in each request and compared with
     * the stored u_id to decide whether this is the signed-in user's own list.
     */
    public String fbId;
    public View rootView;
    public RelativeLayout emptyView;
    public ProgressBar progressBar;
    /**
     * Optional and set through setListener; it is null-checked before each use, unlike
     * countListener, which toggleFollow and removeFollower call directly.
     */
    public FollowChangeListener listener;
    public FollowCountListener countListener;
    public TextView emptyTitle;
    public TextView emptyDescription;
    /**
     * Optional callback that receives an empty Bundle when the fragment detaches.
     */
    public BundleListener detachCallback;

    /**
     * Leaves fbId and countListener unset and listType at its default value.
     */
    public FollowListFragment() {
    }

    /**
     * Supplies which list to show, whose list it is, and where to report size changes after follow
     * edits.
     */
    public FollowListFragment(String listType, String fbId, FollowCountListener countListener) {
        this.fbId = fbId;
        this.listType = listType;
        this.countListener = countListener;
    }


    /**
     * Routes a row tap by the id of the tapped view. Tapping the row opens the profile; the two
     * action views change follow state only when fbId equals the stored u_id, otherwise they do
     * nothing. The position argument is not used: indexOf gives the item's current place in items,
     * even after earlier removals have shifted rows.
     */
    private void handleItemClick(View view, int position, FollowUser followUser) {
        if (view.getId() == R.id.follow_item_container) {
            openProfile(followUser);
        } else if (view.getId() == R.id.action_layout) {
            if (TextUtils.equals(fbId, AppPrefs.prefs.getString("u_id", ""))) {
                toggleFollow(view, followUser, items.indexOf(followUser));
            }
        } else if (view.getId() == R.id.tv_action_btn) {
            if (TextUtils.equals(fbId, AppPrefs.prefs.getString("u_id", ""))) {
                // On a followings list the button unfollows or refollows; on any other list it
                // removes that user as a follower.
                if (listType.equalsIgnoreCase("Following"))
                    toggleFollow(view, followUser, items.indexOf(followUser));
                else
                    removeFollower(view, followUser, items.indexOf(followUser));
            }
        }
    }

    /**
     * Posts fb_id and hands the raw reply string to parseFollowers; a JSON error while building
     * the body is printed and the request is still sent.
     */
    public final void loadFollowers() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fb_id", fbId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://app-server.example/API/index.php?p=get_followers", jsonObject, new StringCallback() {
            @Override
            public void accept(String response) {
                parseFollowers(response);
            }
        });
    }


    /**
     * Same request shape as loadFollowers, but the reply goes to parseFollowings.
     */
    public final void loadFollowings() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fb_id", fbId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://app-server.example/API/index.php?p=get_followings", jsonObject, new StringCallback() {
            @Override
            public void accept(String response) {
                parseFollowings(response);
            }
        });
    }

    /**
     * When the tapped user is the signed-in user, compared by id ignoring case, the own-profile
     * screen opens without a connectivity check. Any other user needs a network connection;
     * otherwise a no-internet dialog is shown and nothing opens. Both paths replace the container
     * and add the transaction to the back stack, so Back returns to this list.
     */
    public final void openProfile(FollowUser followUser) {
        if (followUser.fbId.equalsIgnoreCase(AppPrefs.prefs.getString("u_id", ""))) {
            ProfileFragment2 profileFragment = new ProfileFragment2();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                    R.anim.animation_leave,
                    R.anim.animation_enter);
            ft.addToBackStack(null);
            ft.replace(R.id.container, profileFragment).commit();
        } else {
            if (!BaseUtils.isNetworkConnected(getActivity())) {
                new NoInternetConnectionDialog().showNoInternetDialog(getActivity());
            } else {
                // The bundle listener given to the profile has an empty body, so nothing comes
                // back from that screen.
                Fragment profileFragment = new ProfileFragment(new BundleListener() {
                    @Override
                    public void onBundle(Bundle bundle) {

                    }
                });
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                        R.anim.animation_leave,
                        R.anim.animation_enter);
                // The profile receives the user id, a display name built as first name, a space
                // and last name, and the picture URL as its arguments.
                Bundle bundle = new Bundle();
                bundle.putString("user_id", followUser.fbId);
                bundle.putString("user_name", followUser.firstName + " " + followUser.lastName);
                bundle.putString("user_pic", followUser.profilePic);
                profileFragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.container, profileFragment).commit();
            }
        }
    }

    /**
     * Rebuilds items from a reply. The list is cleared before parsing, so a reply that fails to
     * parse or whose code is not "200" leaves the list empty and the progress bar still showing.
     * Each entry in msg becomes a FollowUser, with follow and follow_status_button read from the
     * nested follow_Status object.
     */
    public void parseFollowers(String response) {
        items.clear();
        try {
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.optString("code").equals("200")) {
                JSONArray msgArray = jsonObj.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject ob = msgArray.optJSONObject(i);
                    JSONObject follow_Status = ob.optJSONObject("follow_Status");
                    FollowUser followUser = new FollowUser(
                    );
                    followUser.fbId = ob.optString("fb_id");
                    followUser.firstName = ob.optString("first_name");
                    followUser.lastName = ob.optString("last_name");
                    followUser.bio = ob.optString("bio");
                    followUser.username = ob.optString("username");
                    followUser.profilePic = ob.optString("profile_pic");
                    followUser.follow = follow_Status.optString("follow");
                    followUser.followStatusButton = follow_Status.optString("follow_status_button");

                    // On another user's list every row gets canFollow false, in line with
                    // handleItemClick, which ignores follow actions there.
                    if (!TextUtils.equals(fbId, AppPrefs.prefs.getString("u_id", ""))) {
                        followUser.canFollow = false;
                    }
                    items.add(followUser);
                    // Each pass hands the growing list to the adapter and announces the new row at
                    // index i; after the loop, updateUsers is called once more with the full list.
                    adapter.setUsers(items);
                    adapter.notifyItemInserted(i);
                }
                adapter.updateUsers(items);
                progressBar.setVisibility(View.GONE);
                // An empty msg array also reaches this point, which shows the empty-state view.
                updateEmptyView(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same parsing as parseFollowers, including clearing items first, applied to the followings
     * reply.
     */
    public void parseFollowings(String response) {
        items.clear();
        try {
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.optString("code").equals("200")) {
                JSONArray msgArray = jsonObj.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject ob = msgArray.optJSONObject(i);
                    JSONObject follow_Status = ob.optJSONObject("follow_Status");
                    FollowUser followUser = new FollowUser(
                    );
                    followUser.fbId = ob.optString("fb_id");
                    followUser.firstName = ob.optString("first_name");
                    followUser.lastName = ob.optString("last_name");
                    followUser.bio = ob.optString("bio");
                    followUser.username = ob.optString("username");
                    followUser.profilePic = ob.optString("profile_pic");
                    followUser.follow = follow_Status.optString("follow");
                    followUser.followStatusButton = follow_Status.optString("follow_status_button");

                    if (!TextUtils.equals(fbId, AppPrefs.prefs.getString("u_id", ""))) {
                        followUser.canFollow = false;
                    }

                    items.add(followUser);
                    adapter.setUsers(items);
                    adapter.notifyItemInserted(i);
                }
                adapter.updateUsers(items);
                progressBar.setVisibility(View.GONE);
                updateEmptyView(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty-state view is shown only when the given list is empty and the fragment is
     * attached, since the texts come from the activity's resources. With listType "Following" or
     * "following" the followings texts are used; any other value, such as "Followers", gets the
     * followers texts. An empty list while detached hides the empty view.
     */
    public final void updateEmptyView(ArrayList<FollowUser> updatedItems) {
        if (updatedItems.isEmpty() && getActivity() != null && isAdded()) {
            if (listType.equalsIgnoreCase(followingType)) {
                emptyTitle.setText(getActivity().getString(com.aliyun.svideo.base.R.string.no_following_found));
                emptyDescription.setText(getActivity().getString(com.aliyun.svideo.base.R.string.no_following_desc));
            } else {
                emptyTitle.setText(getActivity().getString(com.aliyun.svideo.base.R.string.no_followers_found));
                emptyDescription.setText(getActivity().getString(com.aliyun.svideo.base.R.string.no_followers_desc));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.follow_list_fragment, container, false);
        context = getContext();
        // items must exist before the adapter below is created and before either load reply
        // arrives.
        items = new ArrayList<>();
        emptyTitle = rootView.findViewById(R.id.emptyTitle);
        emptyDescription = rootView.findViewById(R.id.emptyDescription);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new UserListAdapter(context, listType, items, (view, position, user) -> {
            handleItemClick(view, position, user);
        });
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.emptyView);
        progressBar = rootView.findViewById(R.id.progressBar);

        // The match is case-sensitive: only exactly "following" loads followings, so both the
        // default "Followers" and "Following" load followers.
        if (listType.equals("following"))
            loadFollowings();
        else
            loadFollowers();

        return rootView;
    }

    @Override
    public void onDetach() {
        if (detachCallback != null) {
            detachCallback.onBundle(new Bundle());
        }
        super.onDetach();
    }

    /**
     * Flips the follow state and sends it for the signed-in user. The view stays disabled until a
     * result arrives, so double taps cannot send twice. The list changes only in onSuccess;
     * onFailure just re-enables the view.
     */
    public void toggleFollow(View view, FollowUser followUser, int position) {
        view.setEnabled(false);
        // Example: follow "0" sends "1"; follow "1" or any other value, including an empty string,
        // sends "0".
        String followStatus = followUser.follow.equals("0") ? "1" : "0";

        VideoApiHelper.followUser(getActivity(), AppPrefs.prefs.getString("u_id", ""), followUser.fbId, followStatus, new ResultListener() {
            @Override
            public void onFailure(String message) {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(String message) {
                view.setEnabled(true);
                // Following keeps the row: the same object is removed and put back at the same
                // index, so items keeps its size and order.
                if (followStatus.equals("1")) {
                    followUser.follow = "1";
                    items.remove(position);
                    items.add(position, followUser);
                    if (listener != null) {
                        listener.onFollowed();
                    }
                } else if (followStatus.equals("0")) {
                    // Unfollowing drops the row at position, so the list and the reported count
                    // shrink by one.
                    followUser.follow = "0";
                    items.remove(position);
                    if (listener != null) {
                        listener.onUnfollowed();
                    }
                }
                adapter.updateUsers(items);
                updateEmptyView(items);
                // countListener is called without a null check, so it must be set whenever follow
                // actions can run.
                countListener.onCountChanged(items.size());
            }

            @Override
            public void onListLoaded(ArrayList list) {

            }
        });

    }


    /**
     * Usernames are matched as substrings ignoring case against the full items list; for example,
     * query "An" keeps "dan_99" and "ANNA". Only the display changes and items stays as it was; an
     * empty or null query restores the full list.
     */
    public void filterItems(String query) {
        if (TextUtils.isEmpty(query)) {
            adapter.updateUsers(items);
            updateEmptyView(items);
        } else {
            ArrayList<FollowUser> filteredList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).username.toLowerCase().contains(query.toLowerCase())) {
                    filteredList.add(items.get(i));
                }
            }
            adapter.updateUsers(filteredList);
            updateEmptyView(filteredList);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect the list this
     * fragment edits.
     */
    public ArrayList<FollowUser> getItemList() {
        return items;
    }

    /**
     * Sends a new request; the parse step clears and refills items.
     */
    public void reloadFollowers() {
        loadFollowers();
    }

    public void reloadFollowings() {
        loadFollowings();
    }

    /**
     * Asks the server to drop followUser as a follower of fbId, with status 0. The reply body is
     * not examined: any delivered reply removes the row at position and reports the new size.
     */
    public final void removeFollower(View view, FollowUser followUser, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fb_id", fbId);
            jsonObject.put("followed_fb_id", followUser.fbId);
            jsonObject.put("status", 0);
            HttpClient.post(context, "https://app-server.example/API/index.php?p=removeFollowers", jsonObject, new StringCallback() {
                @Override
                public void accept(String response) {
                        items.remove(position);
                        adapter.updateUsers(items);
                        updateEmptyView(items);
                        countListener.onCountChanged(items.size());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setListener(FollowChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a follow or an unfollow succeeds in toggleFollow.
     */
    public interface FollowChangeListener {
        void onUnfollowed();

        void onFollowed();
    }

    /**
     * Receives the list size after each successful follow edit or follower removal.
     */
    public interface FollowCountListener {
        void onCountChanged(int count);
    }
}
