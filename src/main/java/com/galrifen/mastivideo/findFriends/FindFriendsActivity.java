/*
 * A friend search screen that shows a list fragment and filters the loaded friends by name. Typing
 * and submitting, tapping the search button, or clearing the field each run search(), which shows
 * a loading dialog and starts a background task over the friends list. When the task finishes, it
 * fills filteredFriends, and resetFriendsFragments removes every fragment and, after a one-second
 * delay, closes the dialog and shows a fresh list fragment. Friends arrive through addFriends,
 * which appends to a list created lazily, so both lists stay null until first used.
 */
package com.galrifen.mastivideo.findFriends;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.music.R;

import app.friends.FindFriendsFragment;
import app.friends.UserData;
import app.common.VideoApiHelper;

import app.util.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FindFriendsActivity extends BaseActivity {
    public EditText searchEdit;
    public ImageView clearButton, searchButton, searchIcon;
    public RelativeLayout searchContainer, titleContainer;
    public List<UserData> friends;
    public List<UserData> filteredFriends;
    public FindFriendsFragment friendsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_find_friends);
        initViews();

        showFriendsFragment();
    }

    /**
     * Each call builds a new fragment that replaces whatever sits in fragment_container;
     * commitAllowingStateLoss lets the change go through even after the activity state is saved.
     */
    public final void showFriendsFragment() {
        friendsFragment = new FindFriendsFragment();
        friendsFragment.setSourceTag(FindFriendsFragment.sourceInvite);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, friendsFragment)
                .commitAllowingStateLoss();
    }

    public List<UserData> getFilteredFriends() {
        return filteredFriends;
    }

    public List<UserData> getFriends() {
        return friends;
    }

    public final void initViews() {
        ImageButton goBack = findViewById(R.id.Goback);
        clearButton = findViewById(com.aliyun.svideo.editor.R.id.iv_clear_search);
        searchEdit = findViewById(com.aliyun.svideo.editor.R.id.search_edit);
        searchButton = findViewById(com.aliyun.svideo.editor.R.id.search_btn);
        searchIcon = findViewById(R.id.iv_search_icon);
        searchContainer = findViewById(R.id.layout_search_container);
        titleContainer = findViewById(R.id.layout_find_friends_root);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The search icon hides the title bar, shows the search bar, focuses the field and forces
        // the soft keyboard open.
        searchIcon.setOnClickListener(v -> {
            titleContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        });

        // Clearing restores the title bar and searches with an empty query, which brings back the
        // full friends list.
        clearButton.setOnClickListener(v -> {
            titleContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
            searchEdit.setText("");
            search();
        });

        searchButton.setOnClickListener(v -> search());
        searchEdit.setFocusable(true);
        // Only the keyboard's search action is consumed; other actions return false so default
        // handling still runs.
        searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            } else {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) { //点击返回箭头关闭页面
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void search() {
        VideoApiHelper.showLoadingDialog(this, false, false);
        // The query is trimmed, so "  Ann " searches for "Ann". If friends is still null, the task
        // sees no list.
        new SearchFriendsTask(new WeakReference<>(this), new WeakReference<>(friends), searchEdit.getText().toString().trim()).execute();
    }

    /**
     * A null list is ignored; items are appended, so a repeated item appears twice.
     */
    public void addFriends(List<UserData> list) {
        if(list != null){
            if(friends == null) {
                friends = new ArrayList<>();
            }
            friends.addAll(list);
        }
    }

    /**
     * Each fragment is removed in its own transaction. The loading dialog opened by search() stays
     * up through the 1000 ms delay and closes only when the new fragment is shown.
     */
    public final void resetFriendsFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        Handler handler = new Handler();
        long time = 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoApiHelper.dismissLoadingDialog();
                showFriendsFragment();
            }
        }, time);
    }

    /**
     * Static, and holds the activity and friends only weakly, so a pending task does not keep the
     * activity alive. The query is held strongly: nothing else keeps that string.
     */
    public static class SearchFriendsTask extends AsyncTask<Void, Void, List<UserData>> {

        public String query;
        public WeakReference<List<UserData>> friends;
        public WeakReference<FindFriendsActivity> activity;

        public SearchFriendsTask(WeakReference<FindFriendsActivity> ref, WeakReference<List<UserData>> friends, String query) {
            this.query = query;
            this.friends = friends;
            activity = ref;
        }

        @Override
        public List<UserData> doInBackground(Void... voids) {
            List<UserData> list = new ArrayList<>();
            // An empty query returns the friends list object itself, not a copy, or the empty list
            // while friends have not loaded.
            if (TextUtils.isEmpty(query)) {
                return friends.get() != null ? friends.get() : list;
            } else if (friends.get() != null && !friends.get().isEmpty()) {
                for (UserData userData : friends.get()) {
                    // The match is a case-insensitive substring test that skips friends with empty
                    // names. For example, "an" matches both "Ann" and "Diana".
                    if(!TextUtils.isEmpty(userData.name)
                            && !TextUtils.isEmpty(query)
                            && userData.name.toLowerCase().contains(query.toLowerCase())){
                           list.add(userData);
                     }
                }
                // No match: show the whole list
                if (list.isEmpty()) {
                    list.addAll(friends.get());
                }
            }
            return list;
        }

        @Override
        public void onPostExecute(List<UserData> userData) {
            super.onPostExecute(userData);
            // The screen may have been collected while the task ran; its result is then dropped.
            FindFriendsActivity activity = this.activity.get();
            if (activity == null) return;
            if(activity.getFilteredFriends() == null){
                activity.filteredFriends = new ArrayList<>();
            }
            // The list is cleared and refilled rather than replaced, so any holder of the
            // filteredFriends reference sees the new results.
            activity.getFilteredFriends().clear();
            activity.getFilteredFriends().addAll(userData);
            activity.resetFriendsFragments();
        }
    }
}
