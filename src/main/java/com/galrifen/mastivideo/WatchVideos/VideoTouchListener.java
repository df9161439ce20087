/*
 * Touch listener that playVideoAt installs on each item's PlayerView. It holds the activity, the
 * item's data, its player, its layout and its adapter position for VideoGestureListener to read.
 * Every touch event is passed to a GestureDetector built around that listener.
 */
package com.galrifen.mastivideo.WatchVideos;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.galrifen.mastivideo.Home.Home_Get_Set;

public class VideoTouchListener implements View.OnTouchListener {
    public final WatchVideos_F watchVideos;
    public final Home_Get_Set set;
    public final SimpleExoPlayer player;
    public final RelativeLayout layout;
    public final int position;
    /**
     * Built in the constructor from the activity's context field, which onCreate sets, so the
     * activity must be past onCreate when this listener is created.
     */
    public GestureDetector gestureDetector;

    public VideoTouchListener(WatchVideos_F watchVideos, Home_Get_Set set, SimpleExoPlayer player, RelativeLayout layout, int position) {
        this.watchVideos = watchVideos;
        this.set = set;
        this.player = player;
        this.layout = layout;
        this.position = position;
        this.gestureDetector = new GestureDetector(watchVideos.context, new VideoGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning true claims the whole touch sequence, so the detector receives the down, move
        // and up events it needs to recognise taps and flings.
        return true;
    }
}
