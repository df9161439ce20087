/*
 * Attaches to one feed item's view and forwards every touch event to a GestureDetector. That
 * detector's GestureListener reads this object's fragment, video, player, layout and position.
 * onTouch always returns true, so the view keeps receiving the whole event sequence that double
 * taps, flings and long presses need.
 */
package app.home;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.galrifen.mastivideo.Home.Home_Get_Set;

public class VideoTouchListener implements View.OnTouchListener {
    public final HomeFragment fragment;
    public GestureDetector gestureDetector;
    public final Home_Get_Set video;
    public final SimpleExoPlayer player;
    public final RelativeLayout layout;

    public final int position;
    public int tapState;

    public VideoTouchListener(HomeFragment homeFragment, Home_Get_Set video, SimpleExoPlayer player, RelativeLayout relativeLayout, int position) {
        this.fragment = homeFragment;
        this.video = video;
        this.player = player;
        this.layout = relativeLayout;
        this.position = position;
        this.tapState = 0;
        this.gestureDetector = new GestureDetector(homeFragment.context, new GestureListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
