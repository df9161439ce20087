/*
 * Switches the app's locale to the language at a given position in Language.LANGUAGES. It sets
 * both the default Locale and the resources' configuration, and posi must be a valid index into
 * that table.
 */
package app.core.session;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleHelper {

    public static void setAppLocale(Context context, int posi) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = new Locale(Language.LANGUAGES[posi].languageCode);
        Locale.setDefault(locale);
        // Older platforms lack setLocale, so the locale field is assigned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = new Locale(Language.LANGUAGES[posi].languageCode);
        }

        res.updateConfiguration(conf, dm);
    }
}
