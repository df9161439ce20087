/*
 * Feeds one FindFriendsItemFragment per user to a ViewPager and tracks the live pages by position.
 * getItem only makes a blank fragment. instantiateItem then fills that fragment's arguments with
 * the user at that position and the origin tag, whether the fragment was newly made or reused by
 * the manager, and records it. destroyItem drops the record.
 */
package app.friends;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FriendsPagerAdapter extends FragmentPagerAdapter {
    public SparseArray<FindFriendsItemFragment> fragments = null;
    public List<UserData> users = null;
    public String fromWhere;

    public FriendsPagerAdapter(FragmentManager fm,List<UserData> users,String fromWhere) {
        super(fm);
        this.users = users;
        this.fromWhere = fromWhere;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments != null) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return users == null ? 0 : users.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new FindFriendsItemFragment();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FindFriendsItemFragment fragment = (FindFriendsItemFragment) super.instantiateItem(container, position);
        // A null user at a position leaves the fragment without new arguments and unrecorded.
        if (users != null) {
            UserData user = users.get(position);
            if (user != null) {
                Bundle arg = new Bundle();
                arg.putSerializable("user_data", user);
                arg.putString("from_where",fromWhere);
                fragment.setArguments(arg);
                if (fragments == null) {
                    fragments = new SparseArray<>();
                }
                fragments.put(position, fragment);
            }
        }
        return fragment;
    }
}
