/*
 * Checks the notifications tab and push handling under Robolectric against the server behind
 * StubServerTest. Tab tests sign in, open MainMenuActivity, click tab 3 and inspect the
 * NotificationType page. Push tests broadcast a message intent to the app and take the job it
 * schedules, which run executes through TrendingNotiJobService. runAndTap then reads the single
 * notification the job posts. The helpers work in that order: push gives the pending JobInfo, run
 * needs its id and extras, and runAndTap returns the intent stored in the notification.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.Services.TrendingNotiJobService;
import com.galrifen.mastivideo.Splash_A;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.fragment.MainTabsFragment;
import testsupport.StubServerTest;

/** The notifications tab and push notifications. */
public class NotificationJobsTest extends StubServerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Same layout-then-lookup as the inbox tests: a fixed 1080 by 4000 size gives the requested
     * rows their view holders.
     */
    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A push as the messaging service delivers it to the app's receiver. */
    private JobInfo push(Intent extras) {
        // The action and package match a Firebase Cloud Messaging delivery, so the app's messaging
        // receiver handles the intent and reads its extras as the message data.
        app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // A push the app ignores schedules nothing, so null is returned. Otherwise only the first
        // pending job is taken, which assumes one scheduled push per test.
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    /** Runs the scheduled job as the system would: it keeps running past onStartJob and ends when its work is done. */
    private void run(JobInfo job) {
        TrendingNotiJobService service = Robolectric.setupService(TrendingNotiJobService.class);
        // onStartJob must return true, meaning the work continues after it returns. The parameters
        // carry the scheduled job's id and extras, so the service sees the data the push stored.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        awaitReplies();
        // Once the server replies, the service itself has to call jobFinished, which the shadow
        // records.
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** Runs the scheduled job, and returns the notification it shows. */
    private Intent runAndTap(JobInfo job) {
        run(job);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted. Its content PendingIntent is unwrapped through
        // the shadow to the Intent that a tap would start.
        assertEquals(1, shown.size());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationsTabListsEventsAndFollowsBack() {
        login("101");
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainTabsFragment.tabLayout.getTabAt(3).getCustomView().performClick();
        awaitReplies();
        NotificationType tab = (NotificationType) main.mainTabsFragment.pagerAdapter.getFragment(3);
        // The server holds seven events for user 101.
        assertEquals(7, tab.recyclerView.getAdapter().getItemCount());
        assertEquals("ravi liked your video", text(row(tab.recyclerView, 0), R.id.message));
        assertEquals("meera commented on your video", text(row(tab.recyclerView, 5), R.id.message));
        assertEquals(View.INVISIBLE, row(tab.recyclerView, 2).findViewById(R.id.followButton).getVisibility());

        View meera = row(tab.recyclerView, 3);
        assertEquals("meera started following you", text(meera, R.id.message));
        // Follows back the user who sent the event in row 3.
        meera.findViewById(R.id.followButton).performClick();
        awaitReplies();
        // Server state is read while holding its lock, as in every test here, so the read cannot
        // overlap with the server's own updates.
        synchronized (server.state()) {
            assertTrue(server.state().isFollowing("101", "103"));
        }
        // Once the user is followed back, the row's button is hidden, as it is for row 2.
        assertEquals(View.INVISIBLE, row(tab.recyclerView, 3).findViewById(R.id.followButton).getVisibility());
    }

    @Test
    public void trendingPushFetchesTheVideoAndItsNotificationOpensIt() {
        Intent trending = new Intent().putExtra("PUSH_TYPE_LIKE_COM_FALLOW", "PUSH_TYPE_TRENDING")
                .putExtra("video_id", "3").putExtra("type", "trending");
        Intent tap = runAndTap(push(trending));
        synchronized (server.state()) {
            // The job must have asked showAllVideos for the video named in the push.
            assertTrue(server.state().calls.stream().anyMatch(c -> c.p().equals("showAllVideos")
                    && c.params().get("video_id").getAsString().equals("3")));
        }
        assertEquals(Splash_A.class.getName(), tap.getComponent().getClassName());
        assertEquals("3", tap.getStringExtra("video_id"));
        // PARAM_FROM_NOTI tells the splash screen that it was started from a notification.
        assertTrue(tap.getBooleanExtra("PARAM_FROM_NOTI", false));
    }

    @Test
    public void aTrendingPushWithoutANotificationTypeRunsToItsEnd() {
        // run's own asserts are the check: the job must start and call jobFinished even without
        // the type extra.
        run(push(new Intent().putExtra("PUSH_TYPE_LIKE_COM_FALLOW", "PUSH_TYPE_TRENDING").putExtra("video_id", "3")));
    }

    @Test
    public void followPushShowsItsPayloadAsADeepLinkAndAnUntypedPushIsIgnored() {
        // A push without PUSH_TYPE_LIKE_COM_FALLOW schedules no job.
        assertEquals(null, push(new Intent().putExtra("video_id", "3")));
        String payload = "{\"action_type\":\"follow\",\"title\":\"@ravi\",\"body\":\"ravi started following you\","
                + "\"senderid\":\"102\",\"receiverid\":\"101\"}";
        Intent follow = new Intent().putExtra("PUSH_TYPE_LIKE_COM_FALLOW", "PUSH_TYPE_FOLLOW").putExtra("dataObject", payload);
        Intent tap = runAndTap(push(follow));
        assertEquals(Splash_A.class.getName(), tap.getComponent().getClassName());
        assertEquals("deeplink", tap.getStringExtra("click_type"));
        assertEquals("follow", tap.getStringExtra("click_value"));
        assertEquals("102", tap.getStringExtra("FALLOW_USERID"));
        // The follow payload is passed on whole as data. Its action_type becomes click_value and
        // its senderid becomes FALLOW_USERID.
        assertEquals(payload, tap.getStringExtra("data"));
    }

    @Test
    public void notificationsTabNeedsLoginShowsARefusedListEmptyAndLoadsOnceSignedIn() {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        awaitReplies();
        MainTabsFragment.tabLayout.getTabAt(3).getCustomView().performClick();
        // With no one signed in, the tab click starts Login_A, and the selection stays on tab 0.
        assertEquals(Login_A.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MainTabsFragment.tabLayout.getSelectedTabPosition());
        // The page behind the tab asked with no user; the server refuses, and the page shows its empty view.
        NotificationType tab = (NotificationType) main.mainTabsFragment.pagerAdapter.getFragment(3);
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());

        login("101"); // signed in through Login_A meanwhile
        MainTabsFragment.tabLayout.getTabAt(3).getCustomView().performClick();
        awaitReplies();
        // Clicking the tab again after login reloads the same page object, which now lists the
        // seven events.
        assertEquals(7, tab.recyclerView.getAdapter().getItemCount());
    }
}
