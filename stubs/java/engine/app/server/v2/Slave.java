// Stand-in for the engine SDK's Slave (server-sent ad config and purchase flags), which is not served: nothing is purchased unless a test sets a flag.
package engine.app.server.v2;

import android.content.Context;

public class Slave {

    // Ad slot interval read by app.util.DateUtils: an ad slot every 5 items.
    public static String ETC_5 = "5";
    // Days after install before banners show.
    public static String RECTANGLE_BANNER_start_date = "0";
    public static String EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT = "false";

    public static boolean IS_WEEKLY = false;
    public static boolean IS_MONTHLY = false;
    public static boolean IS_QUARTERLY = false;
    public static boolean IS_HALFYEARLY = false;
    public static boolean IS_YEARLY = false;
    public static boolean IS_PRO = false;

    public static boolean hasPurchased(Context context) {
        return IS_WEEKLY || IS_MONTHLY || IS_QUARTERLY || IS_HALFYEARLY || IS_YEARLY || IS_PRO;
    }
}
