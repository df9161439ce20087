/*
 * Runs a keyword search for one kind of result and shows the hits in a vertical list. onCreateView
 * builds the adapter for listType and searches if the tab is already visible. Later searches come
 * from setUserVisibleHint, when the tab shows with no items, or from setListType. search posts the
 * keyword read from SearchFragment's static field. parseResults rebuilds the shared items list as
 * ChallengeItem or Home_Get_Set objects, so the adapter and listType must stay in step.
 * onItemClick then opens a profile or the player.
 */
package app.sounds.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.core.feature.profile.posts.VideosFragment;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import app.profile.ProfileFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users or videos tab of the search screen. Both search p=search with the keyword in
 * SearchFragment.searchEdit; listType is sent as "type". Users show through ChallengeAdapter and
 * open a profile, videos through FeedAdapter and open the player.
 */
public class VideoListFragment extends BaseFragment {

    /**
     * These values are sent as the type parameter; setupAdapter and parseResults treat anything
     * other than TYPE_USERS as videos.
     */
    public static final String TYPE_USERS = "user";
    public static final String TYPE_VIDEOS = "video";

    /**
     * Null when the no-argument constructor was used; the adapter and the parsing then take the
     * video path.
     */
    public String listType;
    public View rootView;
    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    /**
     * Shared with the adapter. It holds ChallengeItem objects for users or Home_Get_Set objects
     * for videos, and it is cleared before it is filled with either kind.
     */
    public ArrayList<Object> items = new ArrayList<>();

    public VideoListFragment() {
    }

    public VideoListFragment(String listType) {
        this.listType = listType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        context = getContext();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_txt);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setupAdapter();
        // The first tab is already visible when its view is made, so no later hint loads it.
        if (getUserVisibleHint()) {
            search();
        }
        return rootView;
    }

    public final void setupAdapter() {
        // The adapter is rebuilt rather than reused because the two adapters expect different item
        // classes.
        if (TYPE_USERS.equals(listType)) {
            recyclerView.setAdapter(new ChallengeAdapter(context, items, this::onItemClick));
        } else {
            recyclerView.setAdapter(new FeedAdapter(context, items, this::onItemClick));
        }
    }

    /**
     * Sets the list type and searches again with the current keyword.
     */
    public void setListType(String listType) {
        // Compared before the assignment, while the old type is still known.
        boolean changed = !listType.equals(this.listType);
        this.listType = listType;
        // Before onCreateView only the type is stored; onCreateView later builds the matching
        // adapter and searches if the tab is visible.
        if (rootView == null) {
            return;
        }
        if (changed) {
            // Cleared before the adapter swap, so the new adapter never sees items of the other
            // kind.
            items.clear();
            setupAdapter();
        }
        search();
    }

    public final void search() {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("type", listType);
            // Reads a static field of another fragment; when that field is null an empty keyword
            // is sent.
            params.put("keyword", SearchFragment.searchEdit == null ? "" : SearchFragment.searchEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asynchronous; parseResults runs later with the raw reply.
        HttpClient.post(context, "https://media.example/API/index.php?p=search", params, this::parseResults);
    }

    public void parseResults(String response) {
        progressBar.setVisibility(View.GONE);
        // Cleared first, so an error or a non-200 reply leaves an empty list and shows the empty
        // text.
        items.clear();
        try {
            JSONObject res = new JSONObject(response);
            if (res.optString("code").equals("200")) {
                JSONArray array = res.getJSONArray("msg");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    // Non-object entries are skipped instead of failing the whole list.
                    if (entry == null) continue;
                    if (TYPE_USERS.equals(listType)) {
                        ChallengeItem user = new ChallengeItem();
                        user.fbId = entry.optString("fb_id");
                        user.firstName = entry.optString("first_name");
                        user.lastName = entry.optString("last_name");
                        user.imageUrl = entry.optString("profile_pic");
                        // The video count is kept as a string for display.
                        user.videoCount = entry.optString("videos");
                        items.add(user);
                    } else {
                        // No user info is passed for video results, so VideosFragment.parseVideo
                        // gets null.
                        items.add(VideosFragment.parseVideo(entry, null));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is taken from the view, so it is whichever one setupAdapter installed last.
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onItemClick(View view, int position, Object item) {
        if (item instanceof ChallengeItem) {
            openProfile((ChallengeItem) item);
        } else {
            // Copies items into a typed list for the player; position indexes the same order as
            // the list.
            ArrayList<Home_Get_Set> videos = new ArrayList<>();
            for (Object o : items) {
                videos.add((Home_Get_Set) o);
            }
            Intent intent = new Intent(getActivity(), WatchVideos_F.class);
            intent.putExtra("arraylist", videos);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * The signed-in user's own entry selects the profile tab; anyone else needs a network.
     */
    public final void openProfile(ChallengeItem user) {
        // With nobody signed in the default "0" is compared, so only an fbId of "0" would take
        // this branch. A match selects the tab at index 4 of the static main tab layout.
        if (AppPrefs.prefs.getString("u_id", "0").equals(user.fbId)) {
            MainTabsFragment.tabLayout.getTabAt(4).select();
        } else if (!BaseUtils.isNetworkConnected(getActivity())) {
            new NoInternetConnectionDialog().showNoInternetDialog(getActivity());
        } else {
            // Empty listener, so nothing runs here when the profile closes.
            Fragment fragment = new ProfileFragment(bundle -> {
            });
            Bundle bundle = new Bundle();
            bundle.putString("user_id", user.fbId);
            // Name and picture fill the profile header until the profile's own request answers.
            bundle.putString("user_name", user.firstName + " " + user.lastName);
            bundle.putString("user_pic", user.imageUrl);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_to_bottom);
            ft.addToBackStack(null);
            ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Searches only when the view exists and the list is empty. A tab with results is not
        // refreshed, while a tab whose last search found nothing searches again each time it is
        // shown.
        if (rootView != null && isVisibleToUser && items.isEmpty()) {
            search();
        }
    }
}
