/*
 * Base for the Robolectric tests. Before each test it starts a new StubApiServer with its seed
 * data and clears process-wide caches that a new device process would not have. After each test it
 * stops the server. Subclasses get a login helper and a wait for HTTP replies.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.Map;

import app.core.session.AppPrefs;
import stubserver.StubApiServer;

/** Runs each test against a fresh stub API server; the app's HTTP calls go to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected StubApiServer server;

    @Before
    public void startServer() {
        server = StubApiServer.start();
        // A device creates the providers that the libraries' manifests declare; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A device process starts with no FileProvider roots cached; here the class outlives each
        // test, whose storage folders differ.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // sCache is FileProvider's private static map of roots, reached by reflection; if the
            // field is missing, the AssertionError fails the test.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the login prefs the app's login gate reads, for a user of the seed data. */
    protected static void login(String userId) {
        // commit writes synchronously, so the values are in place before the caller builds an
        // activity.
        AppPrefs.prefs.edit().putBoolean("is_login", true).putString("u_id", userId)
                .putString("u_name", "user" + userId).commit();
    }

    /** Runs the main looper until the replies of the app's HTTP calls (worker threads) have been handled. */
    public static void awaitReplies() {
        // A fixed wait of about 1 s (50 rounds of 20 ms), idling the looper each round so it runs
        // replies that worker threads posted in the meantime. The last idle handles those posted
        // during the final sleep.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
