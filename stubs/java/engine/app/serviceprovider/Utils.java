// Stand-in for the engine SDK's serviceprovider.Utils, which is not served: network/day helpers and plain share, feedback and store intents.
package engine.app.serviceprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Utils {

    private static final String PRIVACY_POLICY_URL = "https://videoapp.example/privacy.html";

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    // Whole days since the app was first installed; 0 when unknown.
    public static long getDaysDiff(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return Math.max(0, (System.currentTimeMillis() - installed) / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getStringtoInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(activity));
        start(activity, intent);
    }

    public void shareUrl(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        start(activity, Intent.createChooser(intent, "Share"));
    }

    public void moreApps(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(appName(activity)))));
    }

    // Adds a "Privacy Policy" link to the given layout.
    public void showPrivacyPolicy(final Activity activity, LinearLayout layout, boolean show) {
        if (layout == null || !show) {
            return;
        }
        TextView link = new TextView(activity);
        link.setText("Privacy Policy");
        link.setOnClickListener(v -> start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL))));
        layout.addView(link);
    }

    private static String appName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
