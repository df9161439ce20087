// Stand-in for the Facebook SDK core (com.facebook), which is not served: holds the application
// context. The real SDK is initialised by its merged content provider; without one the stand-in
// takes the running Application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        // Falls back to the running Application by reflection; the library throws
        // FacebookSdkNotInitializedException instead of IllegalStateException.
        if (applicationContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (application != null) {
                    applicationContext = (Context) application;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
