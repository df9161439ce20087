/*
 * Wraps one MediaPlayer behind a process-wide singleton and keeps optional play and pause buttons,
 * a seek bar and two time labels in step with it. A caller first calls init with a source and then
 * attaches views through the chained setters. init runs release, which drops every attached view,
 * so views must be attached after each init. play may be called before preparing ends:
 * playWhenReady records the request and onPrepared acts on it. While playing, progressUpdater
 * reposts itself on the main thread every 500 ms to move the seek bar and the position label.
 */
package media.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shared MediaPlayer with play, pause, seek bar and time views. init replaces any earlier source,
 * so the instance can be used again after release.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {
    private static VideoPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * This is true only between onPrepared and the next stop or release. Every call that needs a
     * prepared player checks it first.
     */
    private boolean prepared;
    /**
     * Records whether the user asked to play. It alone decides which button shows: pause while it
     * is true, play while it is false.
     */
    private boolean playWhenReady;
    private ImageButton playButton, pauseButton;
    private SeekBar seekBar;
    private TextView positionView, durationView;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The updater reposts only while playing, so a pause, stop or end of playback ends the
            // loop after one last update.
            if (prepared && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Created on the first call. Every caller then shares the same player and the same attached
     * views.
     */
    public static VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    public VideoPlayer init(Context context, Uri uri) {
        // Releasing first drops the earlier player together with its listeners and views, which is
        // why views must be attached after init.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public VideoPlayer setPlayButton(ImageButton button) {
        playButton = button;
        button.setOnClickListener(v -> play());
        // The buttons take their visibility from the current state straight away, so a button
        // attached mid-playback shows correctly.
        updateButtons();
        return this;
    }

    public VideoPlayer setPauseButton(ImageButton button) {
        pauseButton = button;
        button.setOnClickListener(v -> pause());
        updateButtons();
        return this;
    }

    public VideoPlayer setSeekBar(SeekBar bar) {
        seekBar = bar;
        // The seek bar's max is set only in onPrepared. A bar attached after preparing has ended
        // keeps its old max until the next init.
        bar.setOnSeekBarChangeListener(this);
        return this;
    }

    public VideoPlayer setPositionView(TextView view) {
        positionView = view;
        return this;
    }

    public VideoPlayer setDurationView(TextView view) {
        durationView = view;
        return this;
    }

    /**
     * Starts at once when prepared, otherwise as soon as preparing ends.
     */
    public void play() {
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
            // Posting the updater starts the progress loop, which stops by itself once the player
            // is no longer playing.
            handler.post(progressUpdater);
        }
        updateButtons();
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        updateButtons();
    }

    public void stop() {
        playWhenReady = false;
        handler.removeCallbacks(progressUpdater);
        if (prepared) {
            // prepared turns false because a stopped MediaPlayer cannot start again without a new
            // prepare. A new source comes through init.
            mediaPlayer.stop();
            prepared = false;
        }
        updateButtons();
    }

    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenReady = false;
        playButton = pauseButton = null;
        seekBar = null;
        positionView = durationView = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekBar != null) {
            // The duration in milliseconds becomes the bar's max, so progress values are positions
            // in milliseconds.
            seekBar.setMax(mp.getDuration());
        }
        if (durationView != null) {
            durationView.setText(formatTime(mp.getDuration()));
        }
        // Carries out a play that was requested while the player was still preparing.
        if (playWhenReady) {
            play();
        } else {
            updateProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback ended, so the play button shows again, while the seek bar and label are left at
        // the final position.
        playWhenReady = false;
        handler.removeCallbacks(progressUpdater);
        updateProgress();
        updateButtons();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set by updateProgress arrives with fromUser false and is
        // ignored here, so it causes no seek loop.
        if (fromUser && prepared) {
            mediaPlayer.seekTo(progress);
            if (positionView != null) {
                positionView.setText(formatTime(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void updateProgress() {
        if (!prepared) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (positionView != null) {
            positionView.setText(formatTime(position));
        }
    }

    private void updateButtons() {
        if (playButton != null) {
            playButton.setVisibility(playWhenReady ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playWhenReady ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Partial seconds are dropped, so 59,999 ms shows as "00:59". Minutes have no upper limit:
     * 3,725,000 ms is 3725 s, which shows as "62:05".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
