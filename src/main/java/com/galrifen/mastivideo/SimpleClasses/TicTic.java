/*
 * Sets up the process as it starts: Fresco image loading, the shared preferences store that
 * AppPrefs exposes to the rest of the app, and login tracking. It also lends out one video caching
 * proxy that is made on first use.
 */
package com.galrifen.mastivideo.SimpleClasses;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.session.AppPrefs;

/**
 * The Application class. Its static fields carry the video picked for sharing or downloading from
 * the screen that picks it to the steps that read it later.
 */
public class TicTic extends Application {
    public static String downloadurl, shareurl, videoId, videoUsername;
    public static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // This must be set before trackLogin, which is handed this same store. Screens such as
        // VideoSound_A read AppPrefs.prefs directly and rely on it being set here.
        AppPrefs.prefs = getSharedPreferences("pref_name", MODE_PRIVATE);
        // Keeps AppPrefs.userId and isLoggedIn equal to the stored login from now on.
        AppPrefs.trackLogin(AppPrefs.prefs);
    }

    /**
     * One caching proxy for the whole process, created on first use, so every player shares its
     * cache.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            // The application context is used so that the proxy, which lives as long as the
            // process, holds no activity.
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }
}
