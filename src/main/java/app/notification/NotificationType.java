/*
 * Loads the signed-in user's notifications and the ids of the users they follow. Both go to a
 * TrendingAdapter, which draws the rows and their follow buttons. Both requests run when the view
 * is created and again each time the page becomes visible, and each reply replaces its list as a
 * whole. A tap on the follow button sends a follow or unfollow for the row's sender and, on
 * success, updates the followed ids. Any other tap opens a profile.
 */
package app.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;

import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.profile.ProfileFragment;
import app.profile.ProfileFragment2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications tab: comments, likes and follows on the signed-in user's videos and account,
 * newest first as the server sends them. A row opens the sender's profile; its button follows or
 * unfollows the sender.
 */
public class NotificationType extends BaseFragment {

    /**
     * Values of the "type" field of each notification.
     */
    public static String COMMENT = "comment";
    public static String LIKE = "like";
    public static String FOLLOW = "follow";

    public View rootView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public TrendingAdapter adapter;
    /**
     * Replaced by a new list on each parse rather than changed in place, so the adapter receives
     * it again through setItems.
     */
    public ArrayList<TrendingItem> items = new ArrayList<>();
    public ArrayList<String> followingIds = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_type, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's position is dropped. Only the view, the item and the action are used.
        adapter = new TrendingAdapter(getActivity(), items, (view, position, item, action) -> handleItemClick(view, item, action));
        recyclerView.setAdapter(adapter);

        // Both requests go out together, and their replies can arrive in either order. The adapter
        // takes each list on its own.
        loadNotifications();
        loadFollowings();
        return rootView;
    }

    /**
     * Reloads for the signed-in user each time the page is shown, since the tab's page is built at
     * start, before a sign-in.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView is null until onCreateView runs, so a hint that arrives before then touches no
        // views. The first load then happens in onCreateView.
        if (rootView != null && isVisibleToUser) {
            loadNotifications();
            loadFollowings();
        }
    }

    public final void loadNotifications() {
        // The spinner stays visible until parseNotifications hides it.
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends "0" when no user id is stored.
            jsonObject.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(getActivity(), "https://app-server.example/API/index.php?p=getNotifications", jsonObject, new StringCallback() {
            @Override
            public void accept(String response) {
                parseNotifications(response);
            }
        });
    }

    /**
     * Reply {"code":"200","msg":[{fb_id, username, profile_pic, type, created}]}. Any other code
     * or a parse error leaves an empty list.
     */
    public void parseNotifications(String response) {
        ArrayList<TrendingItem> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A non-200 code gives the same empty list as an empty "msg" array.
            if (jsonObject.optString("code").equals("200")) {
                JSONArray msgArray = jsonObject.getJSONArray("msg");
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject obj = msgArray.optJSONObject(i);
                    TrendingItem item = new TrendingItem();
                    // optString returns "" for a missing key, so none of these fields is ever
                    // null.
                    item.userId = obj.optString("fb_id");
                    item.username = obj.optString("username");
                    item.avatarUrl = obj.optString("profile_pic");
                    item.type = obj.optString("type");
                    item.date = obj.optString("created");
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        items = list;
        adapter.setItems(items);
        progressBar.setVisibility(View.GONE);
        // The empty view also shows after a failed or unparseable reply, since that also ends with
        // no rows.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The people the signed-in user follows, so follow rows hide their button for them.
     */
    public final void loadFollowings() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(getActivity(), "https://app-server.example/API/index.php?p=get_followings", jsonObject, new StringCallback() {
            @Override
            public void accept(String response) {
                ArrayList<String> ids = new ArrayList<>();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.optString("code").equals("200")) {
                        JSONArray msgArray = jsonObj.getJSONArray("msg");
                        for (int i = 0; i < msgArray.length(); i++) {
                            // Only each followed user's fb_id is kept.
                            ids.add(msgArray.optJSONObject(i).optString("fb_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replaced as a whole, so a reload drops any change that toggleFollow made to the
                // earlier list.
                followingIds = ids;
                adapter.setFollowingIds(followingIds);
            }
        });
    }

    private void handleItemClick(View view, TrendingItem item, int action) {
        if (view.getId() == R.id.followButton) {
            // Following needs a signed-in user.
            if (AppPrefs.prefs.getBoolean("is_login", false)) {
                // actionFollow sends "1" (follow). Any other action sends "0" (unfollow).
                toggleFollow(item, action == TrendingAdapter.actionFollow ? "1" : "0");
            }
        } else {
            openProfile(item);
        }
    }

    public final void toggleFollow(TrendingItem item, String status) {
        VideoApiHelper.followUser(getActivity(), AppPrefs.prefs.getString("u_id", ""), item.userId, status, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(String message) {
                // Removing first and adding back only on follow keeps the id in the list at most
                // once. Following twice adds no duplicate, and an unfollow takes the id out.
                followingIds.remove(item.userId);
                if (status.equals("1")) {
                    followingIds.add(item.userId);
                }
                adapter.setFollowingIds(followingIds);
            }
        });
    }

    /**
     * The signed-in user opens ProfileFragment2; anyone else opens ProfileFragment with user_id,
     * user_name and user_pic. Both go on the back stack over R.id.container.
     */
    public final void openProfile(TrendingItem item) {
        Fragment profileFragment;
        // The row's id is compared with the stored id without regard to case.
        if (item.userId.equalsIgnoreCase(AppPrefs.prefs.getString("u_id", ""))) {
            profileFragment = new ProfileFragment2();
        } else {
            profileFragment = new ProfileFragment(new BundleListener() {
                @Override
                public void onBundle(Bundle bundle) {
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("user_id", item.userId);
            bundle.putString("user_name", item.username);
            bundle.putString("user_pic", item.avatarUrl);
            profileFragment.setArguments(bundle);
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit.
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.animation_leave, R.anim.animation_enter);
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, profileFragment).commit();
    }
}
