/*
 * Static helpers for dd/MM/yyyy date strings and readable file sizes. They also pick list
 * positions for placeholder items and interstitials from the interval string Slave.ETC_5, check
 * banner eligibility, log an analytics event and relaunch the splash screen.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Splash_A;

import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String DATE_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
    public static String DATE_FORMAT = "dd/MM/yyyy";
    public static String DATE_TIME_TZ_FORMAT = "dd-MM-yyyy HH:mm:ssZZ";


    /**
     * Formats today in the default time zone as dd/MM/yyyy and compares ignoring case, so text in
     * any other layout never matches.
     */
    public static boolean isToday(String txt) {

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String todayDate = dateFormat.format(date);

        if (todayDate.equalsIgnoreCase(txt))
            return true;

        return false;
    }

    /**
     * Parses txt with the given pattern and re-formats it as dd/MM/yyyy; unparseable text yields
     * an empty string rather than null.
     */
    public static String convertDate(String txt, String dateFormat) {

        SimpleDateFormat originalFormat = new SimpleDateFormat(dateFormat);
        SimpleDateFormat targetFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = originalFormat.parse(txt);
            return targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String formatTimestamp(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }


    // Returns a placeholder item at every interval-th position (interval taken from Slave.ETC_5)
    public static Home_Get_Set getHomeItemForPosition(int position) {
        // An empty ETC_5 turns placeholders off. With ETC_5 = "4", positions 4, 8 and 12 get a new
        // item, and position 0 is excluded by the position > 0 check. Non-numeric text makes
        // parseInt throw NumberFormatException.
        if (!Slave.ETC_5.equalsIgnoreCase("")) {
            int interval = Integer.parseInt(Slave.ETC_5);
            if (position > 0 && (position%interval) == 0) {
                return new Home_Get_Set();
            }
        }
        return null;
    }


    public static String formatFileSize(long size) {
        // Zero and negative sizes return early because log10 is undefined there.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 the size reaches: 1536 gives log10(1536)/log10(1024) ≈
        // 1.06, truncated to 1, so the result is 1536/1024 = 1.5, printed as "1.5 KB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static boolean shouldShowBanner(Context context) {
        boolean show = false;
        try {
            long daysDiff = Utils.getDaysDiff(context);
            int minStartDelay = Utils.getStringtoInt(Slave.RECTANGLE_BANNER_start_date);
            boolean hasPurchased = Slave.hasPurchased(context);
            // Shows only once the day count from Utils.getDaysDiff reaches the configured start
            // delay and no purchase is recorded.
            if (daysDiff >= minStartDelay && !hasPurchased) {
                show = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return show;
    }


    public static boolean isInterstitialPosition(int position) {
        boolean show = false;
        if (!Slave.ETC_5.equalsIgnoreCase("")) {
            int interval = Integer.parseInt(Slave.ETC_5);
            // The modulus is one larger than in getHomeItemForPosition: with ETC_5 = "4" it is 5,
            // so positions 4, 9 and 14 match.
            if ((position%(interval+1)) == interval) {
                show = true;
            }
        }
        return show;
    }


    public static void logAnalyticsEvent(Context context, String itemId, int pos, String eventName) {
        if (context == null)
            return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The parameter key is the item id prefixed with AN_ and its value is the position, so
        // each item id gets its own key under the same event name.
        String homeItemName = "AN_" + itemId;
        Bundle bundle = new Bundle();
        bundle.putInt(homeItemName, pos);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }


    // Relaunches the app from the splash screen in a fresh task
    public static void restartToSplash(Context context) {
        ComponentName cn = new Intent(context, Splash_A.class).getComponent();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(cn);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK with it drops
        // the existing back stack before the splash screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
