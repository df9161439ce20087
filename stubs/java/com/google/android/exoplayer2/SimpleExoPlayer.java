// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: decodes
// nothing, but runs the player's state machine. prepare() reports the timeline, STATE_BUFFERING and
// then STATE_READY; play/pause, repeat mode and listeners behave as in the library, and every
// callback arrives on the main looper. release() ends all callbacks.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean released;

    SimpleExoPlayer() {
    }

    /**
     * Ignores mediaSource and loads nothing: two main-looper posts give the timeline, empty tracks
     * and STATE_BUFFERING, then STATE_READY and a first frame, which the library reports only
     * after real loading and rendering.
     */
    public void prepare(MediaSource mediaSource) {
        playbackState = STATE_BUFFERING;
        // Captured so the buffering event reports the value held when prepare was called, while
        // the ready event reads the current one.
        final boolean playWhenReadyNow = playWhenReady;
        final Runnable ready = new Runnable() {
            @Override
            public void run() {
                playbackState = STATE_READY;
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                    listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                    if (playWhenReady) {
                        listener.onIsPlayingChanged(true);
                    }
                }
                for (VideoListener listener : videoListeners) {
                    // Reported although no frame is ever drawn.
                    listener.onRenderedFirstFrame();
                }
            }
        };
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(Timeline.EMPTY, TIMELINE_CHANGE_REASON_PREPARED);
                    listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                    listener.onLoadingChanged(true);
                    listener.onPlayerStateChanged(playWhenReadyNow, STATE_BUFFERING);
                }
                // Ready comes after any play/pause change that was posted meanwhile.
                post(ready);
            }
        });
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        // Captured at call time, so a call made before the ready post runs reports
        // STATE_BUFFERING.
        final int state = playbackState;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                    if (state == STATE_READY) {
                        listener.onIsPlayingChanged(playWhenReady);
                    }
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(final int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        // Nothing plays, so STATE_ENDED is never reached and no mode repeats anything.
        this.repeatMode = repeatMode;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onRepeatModeChanged(repeatMode);
                }
            }
        });
    }

    @Override
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
    }

    private void post(final Runnable runnable) {
        if (released) {
            return;
        }
        // The released check also drops a runnable posted before release, which
        // removeCallbacksAndMessages might not catch on another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    runnable.run();
                }
            }
        });
    }
}
