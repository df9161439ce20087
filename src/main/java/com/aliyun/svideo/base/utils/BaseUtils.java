/*
 * Checks connectivity by asking ConnectivityManager for the active NetworkInfo; non-null counts as
 * connected. Only the presence of an active network is tested, not whether it carries data.
 */
package com.aliyun.svideo.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseUtils {

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        } catch (Exception e) {
        }
        // Assume connected when the state can't be read
        return true;
    }
}
