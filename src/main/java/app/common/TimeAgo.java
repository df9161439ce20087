/*
 * Parses the time in the device's default time zone, then buckets the elapsed seconds from the
 * smallest unit up, stopping at the first that fits. Months count as 30 days and years as 365, so
 * longer spans are approximate.
 */
package app.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns a server time ("yyyy-MM-dd HH:mm:ss", e.g. a comment's created) into "5 minutes ago" style
 * text. A value that does not parse is returned as it is.
 */
public class TimeAgo {

    public static String formatTimeAgo(String created) {
        if (TextUtils.isEmpty(created)) {
            return "";
        }
        long time;
        try {
            // parse reads from the start of the text, so trailing characters after the seconds are
            // ignored.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(created).getTime();
        } catch (ParseException e) {
            return created;
        }
        // A time in the future clamps to 0 and reads "just now".
        long seconds = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return plural(minutes, "minute");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return plural(hours, "hour");
        }
        long days = hours / 24;
        if (days < 7) {
            return plural(days, "day");
        }
        if (days < 30) {
            // Days 7 to 29 become weeks, e.g. 29 days is 4 weeks; 30 to 364 become months, e.g.
            // 364 days is 12 months.
            return plural(days / 7, "week");
        }
        if (days < 365) {
            return plural(days / 30, "month");
        }
        return plural(days / 365, "year");
    }

    private static String plural(long n, String unit) {
        // A count of 1 keeps the unit singular: "1 hour ago", "2 hours ago".
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
