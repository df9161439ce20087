/*
 * Turns gestures on one feed video into actions on HomeFragment, through the VideoTouchListener
 * that owns it and supplies the video, player, layout and position. A single tap toggles playback.
 * A double tap likes the video, or opens login when signed out. A long press opens the video
 * options, and a leftward fling opens the user profile for the video. lastClickTime and
 * playerPaused live on the fragment and are shared with it.
 */
package app.home;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.session.AppPrefs;

import com.galrifen.mastivideo.Home.Home_Get_Set;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final VideoTouchListener touchListener;
    public GestureListener(VideoTouchListener videoTouchListener) {
        this.touchListener = videoTouchListener;
    }


    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // double taps closer than 700 ms to the previous one are ignored
        if (System.currentTimeMillis() - this.touchListener.fragment.lastClickTime > 700) {
            // onSingleTapUp also fires on the first tap of a double tap and pauses a playing
            // video, so playback is resumed here and playerPaused cleared.
            if (!this.touchListener.player.getPlayWhenReady()) {
                this.touchListener.fragment.playerPaused = false;
                this.touchListener.fragment.player.setPlayWhenReady(true);
            }
            // Liking requires the is_login flag in shared preferences; without it the user is sent
            // to login instead.
            if (AppPrefs.prefs.getBoolean("is_login", false)) {
                Home_Get_Set video = this.touchListener.video;
                if (video != null) {
                    String liked = video.liked;
                    if (liked != null) {
                        // liked is compared as a string. "0" means not yet liked, so the like is
                        // animated and toggled. Any other value only plays the toggle animation
                        // and leaves the like state unchanged.
                        if (liked.equals("0")) {
                            this.touchListener.fragment.showLikeAnimation(this.touchListener.video, this.touchListener.layout, motionEvent);
                            this.touchListener.fragment.toggleLike(this.touchListener.position, this.touchListener.video);
                        } else {
                            this.touchListener.fragment.showLikeToggleAnimation(this.touchListener.video, this.touchListener.layout, motionEvent);
                        }
                    }
                }
            } else {
                this.touchListener.fragment.openLogin();
            }
        }
        // This is updated on every double tap, including ignored ones, so repeated double taps
        // stay ignored until 700 ms pass without one.
        this.touchListener.fragment.lastClickTime = System.currentTimeMillis();
        return super.onDoubleTap(motionEvent);
    }


    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        super.onFling(startEvent, endEvent, velocityX, velocityY);
        float x = startEvent.getX() - endEvent.getX();
        float abs = Math.abs(x);
        // x is start minus end in pixels, so only leftward flings between 100 and 1000 pixels
        // qualify. For example, start 600 and end 350 give x 250 and open the profile, while a
        // rightward fling gives a negative x and is ignored.
        if (abs > 100.0f && abs < 1000.0f && x > 0.0f) {
            this.touchListener.fragment.openUserProfile(this.touchListener.video, true);
        }
        // Returns true whether or not the fling qualified, marking it consumed.
        return true;
    }


    @Override
    public void onLongPress(MotionEvent motionEvent) {
        super.onLongPress(motionEvent);
        HomeFragment.showVideoOptions(this.touchListener.fragment, this.touchListener.video);
    }


    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        super.onSingleTapUp(motionEvent);
        // Toggles playback; playerPaused is true only when this tap paused it.
        if (!this.touchListener.player.getPlayWhenReady()) {
            this.touchListener.fragment.playerPaused = false;
            this.touchListener.fragment.player.setPlayWhenReady(true);
        } else {
            this.touchListener.fragment.playerPaused = true;
            this.touchListener.fragment.player.setPlayWhenReady(false);
        }
        return true;
    }
}
