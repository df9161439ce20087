/*
 * Hosts a search box above three swipeable result pages (users, videos and sounds) and keeps the
 * look of the tab strip in step with the selected page. onCreateView wires the listeners on the
 * box, then setupViewPager builds the pages and setupTabs restyles the tabs that
 * setupWithViewPager created, in that order. A search, from the button or the keyboard's search
 * key, hides the keyboard, shows the clear button and refreshes only the page on screen through
 * refreshCurrentFragment. Clearing empties the box and then does the same refresh.
 */
package app.sounds.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.editor.R;
import com.google.android.material.tabs.TabLayout;

import app.base.ui.BaseFragment;
import app.common.FragmentAdapter;

import app.util.KeyboardUtils;

public class SearchFragment extends BaseFragment {

    public Context context;
    /**
     * Built once, on the first view build, and kept when the view is rebuilt;
     * refreshCurrentFragment treats null as meaning no pages exist yet.
     */
    public FragmentAdapter adapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public View rootView;
    /**
     * Static, so every instance shares this one field. It points at the box from the most recent
     * onCreateView until that view is destroyed.
     */
    public static EditText searchEdit;
    public ImageView searchButton;
    public ImageView clearButton;

    /**
     * Reads no text itself: it hides the keyboard, reveals the clear button and asks the visible
     * page to refresh. The text watcher only ever hides the clear button, so this is where it is
     * shown. It runs from both the search button and the keyboard's search action.
     */
    public void Perform_search(){
        KeyboardUtils.hideKeyboard(getActivity());
        clearButton.setVisibility(View.VISIBLE);
        refreshCurrentFragment();
    }
    
    private void onSearchButtonClick(View view) {
        Perform_search();
    }

    public void setupViewPager()
    {
        viewPager = rootView.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page alive while swiping, so each keeps its
        // state when off screen.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = rootView.findViewById(R.id.tabs);
        
        // Insertion order fixes the page positions 0, 1 and 2. setupTabs and
        // refreshCurrentFragment both rely on that order. The pages are made once: a rebuilt view
        // gets back the pages the child FragmentManager keeps.
        if (adapter == null) {
            adapter = new FragmentAdapter(getChildFragmentManager());
            adapter.addFragment(new VideoListFragment(VideoListFragment.TYPE_USERS), "Users");
            adapter.addFragment(new VideoListFragment(VideoListFragment.TYPE_VIDEOS), "Videos");
            adapter.addFragment(new SoundSearchFragment("sound"), "Sounds");
        }

        viewPager.setAdapter(adapter);
        // This creates one tab per adapter page, titled from the names above. setupTabs then
        // replaces the views of those tabs, so it must run after this.
        tabLayout.setupWithViewPager(viewPager);

    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.fragment_search, container, false);

        context = getContext();
        clearButton = rootView.findViewById(R.id.iv_clear_search);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchButton = rootView.findViewById(R.id.search_btn);

        searchButton.setOnClickListener(this::onSearchButtonClick);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearButton.setVisibility(View.GONE);
                // Emptying the text also fires onTextChanged, which hides the button a second
                // time; the page refresh that follows then runs against an empty box.
                searchEdit.setText("");
                KeyboardUtils.hideKeyboard(getActivity());
                notifyFragmentChanged(SearchFragment.this);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only hides the button when the box becomes empty; typing never shows it.
                if (charSequence.toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable potentialQuery) {
            }
        });
        searchEdit.setFocusable(true);

        KeyboardUtils.showKeyboard(context, searchEdit);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action, such as IME_ACTION_DONE, returns false and is left to the
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Perform_search();
                    handled = true;
                }
                return handled;
            }
        });
        // Order matters: setupTabs reads tabLayout and the tabs that setupViewPager creates, so
        // swapping these calls would hit a null tab layout.
        setupViewPager();
        setupTabs();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference so it no longer holds the destroyed view; anything reading
        // searchEdit must expect null between views.
        searchEdit = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null when there is no view. Emptying the box on each resume fires the text watcher and
        // hides the clear button, but it does not refresh the pages.
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }

    public final void setupTabs() {
        // Inflated without a parent because TabLayout attaches it as the custom view of the tab.
        // Tab 0 starts styled as selected and the other two as dimmed, which matches the pager
        // opening on its first page.
        View usersTab = LayoutInflater.from(context).inflate(R.layout.item_music_tab, null);
        usersTab.findViewById(R.id.img_category_selected_indicator).setVisibility(View.VISIBLE);
        TextView usersTitle = usersTab.findViewById(R.id.txt_category);
        usersTitle.setText(getString(com.aliyun.svideo.base.R.string.users));
        usersTitle.setTextColor(context.getResources().getColor(com.aliyun.svideo.crop.R.color.black_22));
        // getTabAt returns null if the adapter has fewer than three pages, so these three calls
        // depend on the fixed page set.
        tabLayout.getTabAt(0).setCustomView(usersTab);

        View videosTab = LayoutInflater.from(context).inflate(R.layout.item_music_tab, null);
        videosTab.findViewById(R.id.img_category_selected_indicator).setVisibility(View.INVISIBLE);

        TextView videosTitle = videosTab.findViewById(R.id.txt_category);
        videosTitle.setText(getString(com.aliyun.svideo.base.R.string.videos));
        videosTitle.setTextColor(context.getResources().getColor(R.color.color_c5));
        tabLayout.getTabAt(1).setCustomView(videosTab);

        View soundsTab = LayoutInflater.from(context).inflate(R.layout.item_music_tab, null);
        soundsTab.findViewById(R.id.img_category_selected_indicator).setVisibility(View.INVISIBLE);

        TextView soundsTitle = soundsTab.findViewById(R.id.txt_category);
        soundsTitle.setText(getString(com.aliyun.svideo.base.R.string.Sounds));
        soundsTitle.setTextColor(context.getResources().getColor(R.color.color_c5));
        tabLayout.getTabAt(2).setCustomView(soundsTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles every tab rather than just the two that changed, so nothing about the
                // previously selected tab needs to be remembered.
                updateTabIndicators();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }


        });

    }

    /**
     * Precondition: each tab carries the custom view set in setupTabs, because getCustomView is
     * not null-checked. It uses the same colours and indicator states that setupTabs applies at
     * start.
     */
    public final void updateTabIndicators() {
        // Highlight the selected tab and dim the others
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == tabLayout.getSelectedTabPosition()) {
                View view = tab.getCustomView();
                view.findViewById(R.id.img_category_selected_indicator).setVisibility(View.VISIBLE);
                TextView txt = view.findViewById(R.id.txt_category);
                txt.setTextColor(context.getResources().getColor(com.aliyun.svideo.crop.R.color.black_22));
            } else {
                View view = tab.getCustomView();
                view.findViewById(R.id.img_category_selected_indicator).setVisibility(View.INVISIBLE);

                TextView txt = view.findViewById(R.id.txt_category);
                txt.setTextColor(context.getResources().getColor(R.color.color_c5));
            }
        }
    }

    public static void notifyTabChanged(SearchFragment fragment) {
        fragment.updateTabIndicators();
    }
    public static void notifyFragmentChanged(SearchFragment fragment) {
        fragment.refreshCurrentFragment();
    }
    public final void refreshCurrentFragment() {
        // Returns quietly before the first view build, when no pages exist.
        if (adapter == null) {
            return;
        }

        // The pager index also serves as the index into adapter.fragments, because pages were
        // added in tab order.
        int currentPagerIdx = viewPager.getCurrentItem();
        Fragment currentFragment = adapter.fragments.get(currentPagerIdx);

        if (currentFragment instanceof  VideoListFragment) {
            // Example: on the Videos tab getCurrentItem is 1, the page is a VideoListFragment, and
            // since 1 is not 0 it gets TYPE_VIDEOS. Index 2 holds the SoundSearchFragment and
            // takes the refreshSearch branch instead.
            if (currentPagerIdx == 0) {
                ((VideoListFragment) currentFragment).setListType(VideoListFragment.TYPE_USERS);
            } else {
                ((VideoListFragment) currentFragment).setListType(VideoListFragment.TYPE_VIDEOS);
            }
        } else if (currentFragment instanceof SoundSearchFragment) {
            ((SoundSearchFragment) currentFragment).refreshSearch();
        }
    }

    public static ImageView getClearButton(SearchFragment fragment) {
        return fragment.clearButton;
    }
}
