package app.base.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentBackHandler implements BackPressHandler {
    public Fragment fragment;

    public FragmentBackHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Lets the first child fragment handle the back press; pops the child back stack if it does not.
     *
     * @return true if the back press was consumed by the child fragments
     */
    @Override
    public boolean handleBack() {
        // Without a fragment or child back stack entries there is nothing to pop, so the caller
        // handles back.
        if (fragment == null) {
            return false;
        }
        if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        if (fragmentManager.getFragments().size() > 0) {
            // The first child fragment must implement BackPressHandler, or this cast throws
            // ClassCastException.
            BackPressHandler handler = (BackPressHandler) fragmentManager.getFragments().get(0);
            if (!handler.handleBack()) {
                try {
                    fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A non-empty child back stack always counts as consumed, even when no child fragment is
        // present.
        return true;
    }
}
