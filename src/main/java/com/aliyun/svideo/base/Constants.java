/*
 * Holds storage-path helpers; getCacheDir resolves the one cache folder that other code builds
 * file paths under.
 */
package com.aliyun.svideo.base;

import android.content.Context;

import java.io.File;

public class Constants {

    public static class SDCardConstants {

        /**
         * The app's own cache folder on external storage (internal files when that is missing),
         * created if needed. Callers append their sub-folders, such as "/Drafts/".
         */
        public static String getCacheDir(Context context) {
            File dir = context.getExternalFilesDir("cache");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "cache");
            }
            // The mkdirs result is ignored, since an existing folder also returns false, so the
            // path is returned either way.
            dir.mkdirs();
            return dir.getAbsolutePath();
        }
    }
}
