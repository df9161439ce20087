/*
 * Reads and writes three boolean flags in the app's default SharedPreferences: first_login
 * (default true), private_video and public_video (both default false). One Editor is created in
 * the constructor and reused by every setter, and each setter calls commit, which writes
 * synchronously before returning.
 */
package com.aliyun.svideo.base.prefrence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MediaPreferences {

    private SharedPreferences preferences;
    /**
     * Shared by all setters; because each put is followed at once by commit, no pending edits are
     * left between calls.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public MediaPreferences(Context context) {
        setPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        editor = getPreferences().edit();
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    private void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getFirstLogin() {
        // Returns true until setFirstLogin(false) has been stored.
        return getPreferences().getBoolean("first_login", true);
    }

    public void setFirstLogin(boolean isFirstLogin) {
        editor.putBoolean("first_login", isFirstLogin);
        editor.commit();
    }

    public boolean getPrivatVideo() {
        return getPreferences().getBoolean("private_video", false);
    }

    public void setPrivatVideo(boolean isPrivateVideo) {
        editor.putBoolean("private_video", isPrivateVideo);
        editor.commit();
    }

    public boolean getPublicVideo() {
        return getPreferences().getBoolean("public_video", false);
    }

    public void setPublicVideo(boolean isPublicVideo) {
        editor.putBoolean("public_video", isPublicVideo);
        editor.commit();
    }

}
