/*
 * Holds process-wide static state that many screens share: the preferences handle, the logged-in
 * user copied out of preferences, the upload fields, and the paths of the app folder and its
 * working video files. The static initializer fills every path field as soon as the class loads.
 * initStorage works the paths out again and also creates the folder. trackLogin copies the login
 * fields at once and then keeps them current through one shared listener. The other helpers read
 * the chosen language and the country, and show toasts or an OK dialog, doing nothing for a null
 * context or a finishing activity.
 */
package app.core.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.DateUtils;

/**
 * The app's shared state: the "pref_name" preferences, the logged-in user, the last upload, the
 * app folder with its working files, and small message helpers.
 */
public class AppPrefs {

    /** The "pref_name" preferences; every screen that starts the app assigns it. */
    public static SharedPreferences prefs;

    public static final String PROFILE_IMAGE_KEY = "u_pic";
    public static final String PREF_ACTIVITY_NAME = "PREF_ACTIVITY_NAME";
    public static final String PREF_FLAG_TIME = "PREF_FLAG_TIME";
    public static final String PREF_COUNTRY_FLAG = "PREF_COUNTRY_FLAG";
    public static final String PREF_PROMO_BANNER_LINK = "PREF_PROMO_BANNER_LINK";
    /**
     * An alias holding the same string as PREF_PROMO_BANNER_LINK, so code using either name reads
     * and writes the same preference entry.
     */
    public static final String promoBannerKey = PREF_PROMO_BANNER_LINK;

    public static final String likeUrl = "https://service.example/API/index.php?p=notInterested";
    public static final String reportUrl = "https://service.example/API/index.php?p=reportVideo";
    public static final String baseUrl = "https://service.example/API/";
    /**
     * The same base address as baseUrl, under a second name.
     */
    public static final String prefix = baseUrl;
    public static final String TAG = "AppPrefs";

    /** Chat and inbox times, e.g. "05-03-2024 14:07:31+0000" (day first). */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat(DateUtils.DATE_TIME_TZ_FORMAT, Locale.ENGLISH);
    /**
     * timeFormat and dateFormat use the same pattern as timestampFormat, so all three give
     * identical text. Each is its own instance.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(DateUtils.DATE_TIME_TZ_FORMAT, Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_TIME_TZ_FORMAT, Locale.ENGLISH);

    /** The logged-in user, kept equal to the "is_login" and "u_id" preferences by trackLogin. */
    public static boolean isLoggedIn;
    public static String userId;
    public static String currentUserId;
    public static String fbId;
    public static String username;
    public static String profilePic;
    public static boolean needsRefresh;

    /** The last upload (Upload_Service) and the choices sent with the next one. */
    public static String videoId;
    public static String videoUrl;
    public static String gifUrl;
    public static String imagePath;
    public static String videoTitle;
    public static String soundName;
    public static String soundId;
    public static String duetId;
    public static String cachedValue;
    public static boolean uploadSucceeded;
    public static boolean uploadCompleted;
    public static boolean shouldFlipVideo;
    public static String lastViewedUrl;

    /** The app folder (ending in "/") under its several names, and the working files in it. */
    public static String DRAFTS_ROOT;
    public static String APP_DIR;
    public static String appDirectory;
    public static String appFolder;
    public static String downloadDir;
    public static String downloadDirPath;
    public static String downloadPath;
    public static String draftsPath;
    public static String storageDir;
    public static String storagePath;
    public static String recordedVideoPath;
    public static String outputVideoPath;
    public static String flippedVideoPath;
    public static String draftVideoPath;
    public static String trimmedVideoPath;
    public static String tempVideoPath;
    public static String tempOutputPath;
    /** The video the preview plays: the recording. */
    public static String previewVideoPath;

    /**
     * Ignores which key changed and reads both entries again on every change to any key.
     * isLoggedIn defaults to false, and all three id fields get the same value, "0" when "u_id" is
     * missing. It is held in a static final field so the instance stays reachable, because
     * SharedPreferences keeps registered listeners only through weak references.
     */
    public static final SharedPreferences.OnSharedPreferenceChangeListener loginSync = (p, key) -> {
        isLoggedIn = p.getBoolean("is_login", false);
        userId = currentUserId = fbId = p.getString("u_id", "0");
    };

    static {
        // Runs when the class loads, so every path field is set before any caller reads it, even
        // if initStorage is never called. The folder itself is not created here.
        setStorage();
    }

    /**
     * Reads the login fields from p now and again whenever p changes.
     */
    public static void trackLogin(SharedPreferences p) {
        // Calls the listener directly with a null key to copy the current values at once, because
        // registering it only reacts to later changes.
        loginSync.onSharedPreferenceChanged(p, null);
        p.registerOnSharedPreferenceChangeListener(loginSync);
    }

    /**
     * Points the folder fields at external storage again and creates the app folder.
     */
    public static void initStorage(Context context) {
        // Works the paths out again first, so mkdirs uses the current external storage root.
        setStorage();
        // The boolean from mkdirs is ignored. It is false both when the folder already exists and
        // when it cannot be made.
        new File(APP_DIR).mkdirs();
    }

    private static void setStorage() {
        // Has no trailing separator, e.g. "/storage/emulated/0" plus the separator and the folder
        // name. APP_DIR is the same string with one separator added.
        DRAFTS_ROOT = Environment.getExternalStorageDirectory() + File.separator + "MastiVideo";
        APP_DIR = DRAFTS_ROOT + File.separator;
        // A chained assignment: all eight names hold the same APP_DIR string.
        appDirectory = appFolder = downloadDir = downloadDirPath = downloadPath = draftsPath = storageDir = storagePath = APP_DIR;
        // Every working file has a fixed name inside APP_DIR, so each new run overwrites the file
        // of the run before.
        recordedVideoPath = APP_DIR + "recorded.mp4";
        outputVideoPath = APP_DIR + "output.mp4";
        flippedVideoPath = APP_DIR + "flipped.mp4";
        draftVideoPath = APP_DIR + "draft.mp4";
        trimmedVideoPath = APP_DIR + "trimmed.mp4";
        tempVideoPath = APP_DIR + "temp.mp4";
        tempOutputPath = APP_DIR + "temp_output.mp4";
        // Copies the string once. Later changes to recordedVideoPath do not update
        // previewVideoPath.
        previewVideoPath = recordedVideoPath;
    }

    /** The code of the language chosen on the splash screen ("PREF_LANGUAGE_POSTION"). */
    public static String getLanguage() {
        // Uses position 0 while prefs is still unassigned. The stored int indexes
        // Language.LANGUAGES directly, e.g. a stored 2 returns LANGUAGES[2].languageCode.
        int position = prefs == null ? 0 : prefs.getInt("PREF_LANGUAGE_POSTION", 0);
        return Language.LANGUAGES[position].languageCode;
    }

    /** The network's country code, else the locale's, e.g. "IN". */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso returns a lowercase two-letter code such as "in", or an empty
        // string when there is no network to read.
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            // The default locale's country can itself be empty, and then the method returns "".
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with the English locale keeps the result free of locale-specific case
        // rules, so "in" always becomes "IN".
        return country.toUpperCase(Locale.ENGLISH);
    }

    public static void showToast(Context context, String message) {
        // A null context is skipped without any message.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(Context context, String message) {
        // Behaves exactly like showToast.
        showToast(context, message);
    }

    public static void showUploadSuccess(Context context) {
        showToast(context, "Video uploaded successfully");
    }

    /** A dialog with the message and an OK button. */
    public static void showAlert(Activity activity, String message) {
        // Skips activities that are finishing, because showing a dialog over a window that is
        // going away can fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
