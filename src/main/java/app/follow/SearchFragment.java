/*
 * Shows a two-page pager of follow lists under a search bar and two tab headers, with page 0
 * holding fans and page 1 holding following. Tab clicks, page swipes and the "from_where" argument
 * each set currentTab, restyle the headers through updateTabStyles and call selectPage. selectPage
 * shows the search bar only when that page's fragment holds at least one item. A search passes the
 * trimmed input to the filterItems of the page the pager currently shows. TabPagerAdapter keeps
 * each page's fragment from instantiateItem until destroyItem, and tabCallback, selectPage and
 * performSearch all find pages through it by position.
 */
package app.follow;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.crop.R;

import app.base.ui.BaseFragment;
import app.common.BundleListener;

import app.util.KeyboardUtils;

public class SearchFragment extends BaseFragment implements FollowListFragment.FollowCountListener
{
    /**
     * Read once in onCreateView; onViewCreated reuses it for "from_where", which relies on the
     * fragment lifecycle calling onCreateView first.
     */
    public Bundle arguments;
    public View rootView;
    public EditText searchInput;
    public ImageView fansTabIcon;
    public LinearLayout fansTab;
    public RelativeLayout searchContainer;
    public TextView fansTabLabel;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Taken from the "id" argument and passed to both pages in getItem; it stays null when the
     * fragment has no arguments.
     */
    public String userId;
    public ImageView userTabIcon;
    public LinearLayout userTab;
    public TextView userTabLabel;
    public ImageView clearButton;
    public ImageView searchButton;
    /**
     * Tab ids are 1 and 2, not page positions. Page 0 maps to fansTabIndex and page 1 to
     * followingTabIndex.
     */
    public int fansTabIndex = 1;
    public int followingTabIndex = 2;
    /**
     * Starts on the fans tab, so page 0 is shown unless the arguments ask for "following".
     */
    public int currentTab = 1;

    /**
     * Given to both pages through setListener. An unfollow reloads page 0's followers and a follow
     * reloads page 1's followings. The null checks cover calls that arrive before onViewCreated
     * has built the pager. The page is looked up by position, so only a fragment currently held in
     * the adapter's array can be reloaded.
     */
    public FollowListFragment.FollowChangeListener tabCallback = new FollowListFragment.FollowChangeListener()
    {
        @Override
        public void onUnfollowed()
        {
            if (SearchFragment.this.pagerAdapter == null || SearchFragment.this.viewPager == null)
            {
                return;
            }
            FollowListFragment fragment = (FollowListFragment) SearchFragment.this.pagerAdapter.getFragment(0);
            fragment.reloadFollowers();
        }

        @Override
        public void onFollowed()
        {
            if (SearchFragment.this.pagerAdapter == null || SearchFragment.this.viewPager == null)
            {
                return;
            }
            FollowListFragment fragment = (FollowListFragment) SearchFragment.this.pagerAdapter.getFragment(1);
            fragment.reloadFollowings();
        }
    };
    /**
     * Set only by the one-argument constructor; onDetach sends it an empty Bundle, so it gets a
     * signal that the screen closed but no data.
     */
    public BundleListener resultListener;

    /**
     * Leaves resultListener null, so onDetach notifies no one; the framework uses this constructor
     * when it recreates the fragment.
     */
    public SearchFragment()
    {
    }

    public SearchFragment(BundleListener listener)
    {
        resultListener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = createAdRootView(inflater, container, R.layout.activity_follow);
        // Stored so that onViewCreated can read "from_where" later.
        arguments = getArguments();
        if (arguments != null)
        {
            userId = arguments.getString("id");
        }
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (resultListener != null)
        {
            Bundle bundle = new Bundle();
            resultListener.onBundle(bundle);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        searchContainer = view.findViewById(com.aliyun.svideo.music.R.id.layout_search_container);
        // The music_tab views act as the fans tab header, and the user_tab views act as the
        // following tab header.
        fansTab = view.findViewById(R.id.music_tab);
        userTab = view.findViewById(R.id.user_tab);

        fansTabLabel = view.findViewById(R.id.music_tab_label);
        userTabLabel = view.findViewById(R.id.user_tab_label);
        fansTabIcon = view.findViewById(R.id.music_tab_icon);
        userTabIcon = view.findViewById(R.id.user_tab_icon);

        searchInput = view.findViewById(R.id.iv_search_pattern);

        view.findViewById(R.id.layout_back_btn).setOnClickListener(v -> onBackClick(v));

        fansTab.setOnClickListener(v -> onFansTabClick(v));
        userTab.setOnClickListener(v -> onFollowingTabClick(v));

        viewPager = view.findViewById(R.id.view_pager);
        // A limit of 2 with only 2 pages keeps both pages instantiated, so getFragment can find
        // either page for selectPage and tabCallback.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 0 maps to the fans tab and any other position to the following tab.
                if (position == 0)
                {
                    currentTab = fansTabIndex;
                    updateTabStyles();
                }
                else
                {
                    currentTab = followingTabIndex;
                    updateTabStyles();
                }
                // Runs after the restyle to recheck whether the newly shown list has items and so
                // needs the search bar.
                selectPage(position);
            }
        });

        // The child fragment manager makes this fragment the owner of the page fragments.
        pagerAdapter = new TabPagerAdapter(getResources(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Only a "from_where" equal to "following", compared ignoring case, opens page 1; any
        // other value, or no value, leaves the start on page 0 because currentTab is 1.
        if (arguments != null)
        {
            String fromWhere = arguments.getString("from_where");
            if (!TextUtils.isEmpty(fromWhere) && fromWhere.equalsIgnoreCase("following"))
            {
                currentTab = followingTabIndex;
                viewPager.setCurrentItem(1);
            }
        }

        // Applies the first highlight for whichever tab currentTab names at this point.
        updateTabStyles();

        clearButton = view.findViewById(com.aliyun.svideo.editor.R.id.iv_clear_search);
        searchButton = view.findViewById(com.aliyun.svideo.editor.R.id.search_btn);
        searchButton.setOnClickListener(v -> onSearchClick(v));

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //clear search
                clearButton.setVisibility(View.GONE);
                searchInput.setText("");
                KeyboardUtils.hideKeyboard(getActivity());
                // Filters the current page with the now-empty text.
                performSearch();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The watcher only hides the clear button when the text becomes empty; the button
                // is shown only by performSearch.
                String pattern = s.toString();
                if (pattern.isEmpty())
                {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setFocusable(true);
        // Opens the keyboard on the search field as soon as the screen is built.
        KeyboardUtils.showKeyboard(getActivity(), searchInput);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the IME search action is consumed; other actions return false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });
        // Updates the search bar visibility once the pages have had time to load
        Handler handler = new Handler();
        // Repeats selectPage for the current tab, because the page lists may still be empty when
        // onViewCreated runs.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (currentTab == followingTabIndex)
                {
                    selectPage(1);
                }
                else
                {
                    selectPage(0);
                }
            }
        };
        // Handler() binds to the looper of the calling thread, here the main thread, so the
        // runnable runs on the UI thread after 1000 ms.
        handler.postDelayed(runnable, 1000);
    }

    private void onBackClick(View view)
    {
        getActivity().onBackPressed();
    }

    private void onFollowingTabClick(View v)
    {
        // currentTab is set before setCurrentItem, and the page-change listener also handles the
        // same selection.
        currentTab = followingTabIndex;
        viewPager.setCurrentItem(1);
        updateTabStyles();
        selectPage(1);
    }
    private void onFansTabClick(View v)
    {
        currentTab = fansTabIndex;
        viewPager.setCurrentItem(0);
        updateTabStyles();
        selectPage(0);
    }
    private void onSearchClick(View v)
    {
        performSearch();
    }

    /**
     * The selected tab gets label color black_22 and a visible icon, while the other tab gets
     * black_31 and an INVISIBLE icon that still takes up its space. Any currentTab value other
     * than fansTabIndex gets the following style.
     */
    public final void updateTabStyles()
    {
        if (currentTab == fansTabIndex)
        {
            fansTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
            userTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_31));
            fansTabIcon.setVisibility(View.VISIBLE);
            userTabIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            fansTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_31));
            userTabLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_22));
            fansTabIcon.setVisibility(View.INVISIBLE);
            userTabIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the page fragments, which receive this fragment in their constructor. The count is
     * not read; currentTab alone picks which page's item list decides whether the search bar
     * shows.
     */
    @Override
    public void onCountChanged(int count)
    {
        if (currentTab == fansTabIndex)
        {
            selectPage(0);
        }
        else if (currentTab == followingTabIndex)
        {
            selectPage(1);
        }
    }

    /**
     * Filters the page returned by viewPager.getCurrentItem(), not the one named by currentTab.
     * For example, an input of "  ann " is sent as "ann". The clear button becomes visible after
     * any search, even an empty one.
     */
    public final void performSearch()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        clearButton.setVisibility(View.VISIBLE);
        if (pagerAdapter != null && viewPager != null)
        {
            FollowListFragment fragment = (FollowListFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            fragment.filterItems(searchInput.getText().toString().trim());
        }
    }

    /**
     * The search bar shows only when the fragment exists and has a non-empty item list. A page not
     * yet instantiated, a null list or an empty list hides the bar.
     */
    public final void selectPage(int pageIndex)
    {
        FollowListFragment fragment = (FollowListFragment) pagerAdapter.getFragment(pageIndex);
        if (fragment != null && fragment.getItemList() != null && !fragment.getItemList().isEmpty())
        {
            searchContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            searchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Serves a fixed two pages and records each live page fragment in a sparse array keyed by page
     * position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter
    {
        public SparseArray<Fragment> fragments = new SparseArray<>();
        public final Resources resources;

        public TabPagerAdapter(final Resources resources, final FragmentManager fragmentManager)
        {
            super(fragmentManager);
            this.resources = resources;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // No titles are given, because the tab headers are separate views managed by the
            // fragment.
            return null;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            // Removing the entry first means getFragment returns null for a destroyed page instead
            // of a stale fragment.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position)
        {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when its manager has no fragment for the
            // position. Positions other than 0 and 1 would return null, but getCount limits
            // positions to 0 and 1.
            FollowListFragment fragment = null;
            switch (position)
            {
                case 0:
                    fragment = new FollowListFragment(FollowListFragment.fanType, userId, SearchFragment.this);
                    fragment.setListener(tabCallback);
                    break;

                case 1:
                    fragment = new FollowListFragment(FollowListFragment.followingType, userId, SearchFragment.this);
                    fragment.setListener(tabCallback);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            // super returns either a fragment the manager already holds or one from getItem.
            // Recording it here also covers fragments the manager restored without calling
            // getItem.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, f);
            return f;
        }
    }
}
