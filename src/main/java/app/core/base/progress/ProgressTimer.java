/*
 * Keeps a deadline on SystemClock.elapsedRealtime, which goes on counting through deep sleep, and
 * one tick Runnable that reposts itself on the main looper until the deadline passes. start, pause
 * and resume only move the deadline and add or remove that one Runnable, so at most one tick chain
 * runs.
 */
package app.core.base.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down timer that can be paused and resumed. Ticks arrive on the main thread every
 * countDownInterval ms with the time still remaining, and onFinish runs once the time is used up.
 */
public abstract class ProgressTimer {
    public final long millisInFuture;
    public final long countDownInterval;
    public long stopTimeInFuture;
    public long pauseTimeRemaining;
    public boolean running = false;
    public boolean paused = false;
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(millisLeft);
                // The last wait is cut to what is left: 10000 ms at 3000 ms intervals ticks at
                // 10000, 7000, 4000 and 1000, then waits 1000 and finishes.
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        }
    };

    /**
     * runAtStart true starts counting at once; false waits for start().
     */
    public ProgressTimer(long millisInFuture, long countDownInterval, boolean runAtStart) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        if (runAtStart) {
            // The first tick is posted, not run here, so onTick never runs inside the constructor.
            start();
        }
    }

    public abstract void onTick(long timeRemaining);

    public abstract void onFinish();

    public ProgressTimer start() {
        // Removing a pending tick first keeps a restart from running two chains; each start counts
        // the full millisInFuture again.
        handler.removeCallbacks(tick);
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        running = true;
        paused = false;
        handler.post(tick);
        return this;
    }

    /**
     * Keeps the remaining time; does nothing unless the timer is running.
     */
    public void pause() {
        if (running && !paused) {
            // Paused after the deadline but before the tick ran, this is zero or negative and
            // resume finishes at once.
            pauseTimeRemaining = stopTimeInFuture - SystemClock.elapsedRealtime();
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (running && paused) {
            stopTimeInFuture = SystemClock.elapsedRealtime() + pauseTimeRemaining;
            paused = false;
            handler.post(tick);
        }
    }
}
