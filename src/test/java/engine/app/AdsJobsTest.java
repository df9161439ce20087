/*
 * Robolectric tests of ads and the remove-ads billing flow. start builds the main screen on the
 * related feed, and removeAds walks from the profile tab to BillingListActivity. The tests then
 * read the home feed's ad rows, the ads banner and the toasts. The purchase state is the static
 * Slave.IS_MONTHLY, so the paid checks set it and then build a new main screen, and @After clears
 * it for the next test.
 */
package engine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.fragment.MainTabsFragment;
import app.home.HomeFragment;
import engine.app.inapp.BillingDetailActivity;
import engine.app.inapp.BillingListActivity;
import engine.app.server.v2.Billing;
import engine.app.server.v2.Slave;
import stubserver.StubState;
import testsupport.StubServerTest;

/** Ads through the ads stand-in, "remove ads" plans, and what a purchase turns off. */
public class AdsJobsTest extends StubServerTest {
    @After
    public void unpurchase() {
        // The flag is static and outlives the test, so without this reset a later test would start
        // as a paying user.
        Slave.IS_MONTHLY = false;
    }

    private static MainMenuActivity start() {
        // A fresh process starts on the "related" feed; an earlier test may have left "following".
        MainMenuActivity.feedType = "related";
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        awaitReplies();
        return main;
    }

    /** The billing list as "remove ads" on the profile tab opens it, with its rows laid out. */
    private static BillingListActivity removeAds(MainMenuActivity main) {
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        // Idling runs the tab switch, so the pager has created the profile fragment and its view
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.mainTabsFragment.getPagerAdapter().getFragment(4).getView().findViewById(R.id.remove_add_btn).performClick();
        // Robolectric does not start the activity itself; the intent the button fired is captured
        // and used to build the list screen.
        Intent plans = shadowOf(main).getNextStartedActivity();
        BillingListActivity list = Robolectric.buildActivity(BillingListActivity.class, plans).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // A RecyclerView creates row views only during layout and only for rows that fit.
        // Measuring it and laying it out in a 480x2000 area therefore turns every plan row into a
        // child.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return list;
    }

    private static RecyclerView.Adapter<?> homeFeed(MainMenuActivity main) {
        return ((HomeFragment) main.mainTabsFragment.getPagerAdapter().getFragment(0)).recyclerView.getAdapter();
    }

    private static int adRows(RecyclerView.Adapter<?> feed) {
        int ads = 0;
        for (int i = 0; i < feed.getItemCount(); i++) {
            // Counts the positions whose view type is 0, the type these tests take for an ad row.
            if (feed.getItemViewType(i) == 0) ads++;
        }
        return ads;
    }

    @Test
    public void removeAdsListsThePlansAndBillingAnswersUnpaid() {
        login("101");
        BillingListActivity list = removeAds(start());
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        assertEquals(3, rows.getChildCount());
        // Row 1 is the monthly plan, as the billing extra of the started intent shows.
        rows.getChildAt(1).performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("monthly", ((Billing) detail.getSerializableExtra("billing")).billing_type);
        Activity billing = Robolectric.buildActivity(BillingDetailActivity.class, detail).setup().get();
        ((ViewGroup) ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(Slave.hasPurchased(billing));
    }

    @Test
    public void aPurchaseStopsBannersAndAdRowsAndAHeldPlanIsRefused() {
        login("101");
        // With this video by user 103, which reuses video 1's media, the home feed holds six
        // videos. Unpaid, one ad row is mixed in; paid, the feed has exactly the six items.
        synchronized (server.state()) {
            StubState.Video sixth = new StubState.Video();
            StubState.Video first = server.state().videos.get("1");
            sixth.id = "7";
            sixth.fbId = "103";
            sixth.video = first.video;
            sixth.thum = first.thum;
            sixth.gif = first.gif;
            sixth.created = StubState.now();
            server.state().videos.put(sixth.id, sixth);
        }
        MainMenuActivity unpaid = start();
        assertEquals(1, adRows(homeFeed(unpaid)));
        View banner = ((ViewGroup) unpaid.mainTabsFragment.getView().findViewById(R.id.adsbanner)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The flag is set before the second start so the new main screen is built as paid; the
        // unpaid screen built above is not checked again.
        Slave.IS_MONTHLY = true;
        MainMenuActivity paid = start();
        assertEquals(6, homeFeed(paid).getItemCount());
        assertEquals(0, adRows(homeFeed(paid)));
        banner = ((ViewGroup) paid.mainTabsFragment.getView().findViewById(R.id.adsbanner)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        BillingListActivity list = removeAds(paid);
        ((RecyclerView) list.findViewById(R.id.mRecyclerView)).getChildAt(1).performClick();
        assertEquals("You are already a premium member", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
