/*
 * Base fragment that takes part in nested back-press handling and gives subclasses a random grid
 * column count, root views built by the host activity, and status bar tinting. Back presses go to
 * a FragmentBackHandler, which asks this fragment's first child fragment and pops the child back
 * stack when that child does not consume the press.
 */
package app.base.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.svideo.base.BaseActivity;

import java.util.Random;

public class BaseFragment extends androidx.fragment.app.Fragment implements BackPressHandler {

    @Override
    public boolean handleBack() {
        // Returns false only when the child back stack is empty, so the caller falls back to its
        // own handling when no child fragments are stacked.
        return new FragmentBackHandler(this).handleBack();
    }

    /** Returns a random column count between 2 and 4. */
    public int randomSpanCount(){
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so adding 2 gives 2, 3 or 4.
        int numberOfColumns = random.nextInt(3) + 2;
        return numberOfColumns;

    }


    public View createAdRootView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int resource) {
        // The fragment must be attached to a host that is a BaseActivity, or the cast or call
        // fails.
        return ((BaseActivity) getActivity()).getRootViewWithAds(inflater, container, resource);
    }

    public View createBannerAdRootView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int resource) {
        return ((BaseActivity) getActivity()).getRootViewWithBannerFooterAds(inflater, container, resource);
    }



    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireActivity().getWindow();
            // This flag must be set for setStatusBarColor to take effect, and below API 21 the
            // method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }


}
