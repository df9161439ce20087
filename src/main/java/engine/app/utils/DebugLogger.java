/*
 * Wraps the android.util.Log level calls behind one static flag, forwarding tag and message only
 * while LOGGING is true.
 */
package engine.app.utils;

import android.util.Log;

public class DebugLogger {
    /**
     * Read by all five methods; as an unset static boolean it starts false.
     */
    private static boolean LOGGING;

    public static void i(String TAG, String msg) {
        if (LOGGING) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (LOGGING) {
            Log.v(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (LOGGING) {
            Log.e(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (LOGGING) {
            Log.w(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGGING) {
            Log.d(tag, msg);
        }
    }
}
