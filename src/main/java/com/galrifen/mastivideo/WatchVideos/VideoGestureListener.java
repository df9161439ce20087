/*
 * Turns gestures on a playing video into feed actions: a double tap likes it, a single tap toggles
 * play and pause, and a right-to-left fling opens the uploader's profile. It reads the item,
 * player, layout and position from the VideoTouchListener that created it and calls back into the
 * WatchVideos_F activity. The activity's lastTapTime is shared by the listeners of all items.
 */
package com.galrifen.mastivideo.WatchVideos;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.session.AppPrefs;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final VideoTouchListener touchListener;

    public VideoGestureListener(VideoTouchListener videoTouchListener) {
        this.touchListener = videoTouchListener;

    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps within 700 ms of the previous one are ignored; lastTapTime starts at -1, so
        // the first one passes, and one that comes 500 ms after the last only refreshes the
        // timestamp.
        if (System.currentTimeMillis() - this.touchListener.watchVideos.lastTapTime > 700) {
            // A paused video resumes as part of the like gesture.
            if (!this.touchListener.player.getPlayWhenReady()) {
                this.touchListener.watchVideos.player.setPlayWhenReady(true);
            }
            // Logged-out users are sent to the login screen instead of liking.
            if (AppPrefs.prefs.getBoolean("is_login", false)) {

                // The gesture only likes a video marked "0"; for one already liked it just shows
                // the heart again, so a double tap never unlikes.
                if (this.touchListener.set.liked.equals("0")) {
                    this.touchListener.watchVideos.showLikeOrUnlikeHeart(this.touchListener.set, this.touchListener.layout, e);
                    this.touchListener.watchVideos.toggleLike(this.touchListener.position, this.touchListener.set);
                } else {
                    this.touchListener.watchVideos.showLikeHeart(this.touchListener.set, this.touchListener.layout, e);
                }
            } else {
                this.touchListener.watchVideos.startLoginActivity();
            }
        }
        // This is set even for ignored taps, so a steady run of double taps under 700 ms apart
        // keeps being ignored.
        this.touchListener.watchVideos.lastTapTime = System.currentTimeMillis();
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        if (!this.touchListener.player.getPlayWhenReady()) {
            this.touchListener.watchVideos.player.setPlayWhenReady(true);
        } else {
            this.touchListener.watchVideos.player.setPlayWhenReady(false);
        }
        // Returning true marks the tap as handled.
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        // diffX is positive when the finger moved right to left: a swipe from x 600 to x 300 gives
        // 300, which is in range and opens the profile.
        float diffX = e1.getX() - e2.getX();
        float absDiffX = Math.abs(diffX);
        // Swipes shorter than 100 px, swipes of 1000 px or more, and any left-to-right swipe do
        // nothing.
        if (absDiffX > 100.0f && absDiffX < 1000.0f && diffX > 0.0f) {
            this.touchListener.watchVideos.openUserProfile(this.touchListener.set, true);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }
}
