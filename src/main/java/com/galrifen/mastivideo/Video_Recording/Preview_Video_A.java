/*
 * Lets the user preview a just-recorded video with a selectable GPU filter, then export it and
 * open Post_Video_A. On create, the recorded file either plays directly, or, when
 * AppPrefs.shouldFlipVideo is set, it is first mirrored horizontally into
 * AppPrefs.flippedVideoPath and played from there once that encode completes. Tapping a filter
 * updates the static selectedFilter and the live preview. The Next button then copies the source
 * file unchanged when selectedFilter is 0, or re-encodes it with the chosen filter; both routes
 * open the post screen with AppPrefs.outputVideoPath. Lifecycle callbacks pause, resume and
 * release the single player.
 */
package com.galrifen.mastivideo.Video_Recording;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import app.core.session.AppPrefs;
import app.common.VideoApiHelper;
import app.core.util.filter.Filter;
import app.core.util.filter.FilterAdapter;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.egl.filter.GlFilterGroup;
import com.daasuu.gpuv.player.GPUPlayerView;
import com.daasuu.gpuv.player.PlayerScaleType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Preview_Video_A extends AppCompatActivity implements Player.EventListener {
    /**
     * Created in setupPlayer and set back to null in onDestroy, so every lifecycle method checks
     * it for null first.
     */
    public SimpleExoPlayer player;
    /**
     * Renders the player through the GL filter chain. It stays null until setupPlayer runs, which
     * in the flip path happens only after the flip encode completes.
     */
    public GPUPlayerView playerView;
    /**
     * Forwarded unchanged to Post_Video_A as key_draft_file.
     */
    public String draftFile;

    /**
     * Static, so the value is shared across instances of this screen; onCreate resets it to 0 so
     * each new screen starts on the first list entry.
     */
    public static int selectedFilter;

    public RecyclerView filterList;
    public FilterAdapter filterAdapter;
    /**
     * The order of this list defines the indices that selectedFilter refers to in the adapter, the
     * preview and the export.
     */
    public final List<Filter> filters = Filter.createFilterList();
    /**
     * Assigned only in the non-flip branch of onCreate.
     */
    public String sourcePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        selectedFilter = 0;

        Intent intent = getIntent();
        if (intent != null) {
            draftFile = intent.getStringExtra("draft_file");
        }

        // In the flip branch the Next click handler and the player are installed only by
        // flipVideo's completion callback, not here.
        if (AppPrefs.shouldFlipVideo) {
            flipVideo();
        } else {
            sourcePath = AppPrefs.recordedVideoPath;
            findViewById(R.id.TopNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a filter the video is copied as is; otherwise it is re-encoded
                    if (selectedFilter == 0) {
                        try {
                            // Index 0 means the file can be copied byte for byte, which skips a
                            // slow re-encode.
                            VideoApiHelper.copyFile(new File(AppPrefs.recordedVideoPath),new File(AppPrefs.outputVideoPath));
                            openPostActivity();
                        }  catch (IOException e) {
                            e.printStackTrace();
                            // If the copy throws, the code falls back to re-encoding with filter
                            // index 0 instead of stopping.
                            exportFilteredVideo(AppPrefs.recordedVideoPath, AppPrefs.outputVideoPath);
                        }
                    }
                    else{
                        exportFilteredVideo(AppPrefs.recordedVideoPath, AppPrefs.outputVideoPath);
                    }
                }
            });
            // Must follow setContentView, because setupPlayer looks up the movie_wrapper view.
            setupPlayer(sourcePath);

        }

        // This id comes from a different module's R class than the layout ids used above.
        findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        filterList = findViewById(R.id.filter_list);

        // The adapter is built before playerView exists whenever the flip is still encoding, which
        // is why the click handler checks playerView for null.
        filterAdapter = new FilterAdapter(Preview_Video_A.this, filters, new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Filter filterItem) {
                // The position indexes filters directly. Until setupPlayer has assigned playerView
                // (flip still running or failed) only the choice is kept.
                selectedFilter = position;
                if (playerView != null) {
                    playerView.setGlFilter(Filter.createGlFilter(filters.get(selectedFilter), getApplicationContext()));
                }
                // Rebinds every item so the list reflects the new selection.
                filterAdapter.notifyDataSetChanged();

            }
        });
        // Lays the filters out as a single horizontal strip.
        filterList.setLayoutManager(new LinearLayoutManager(Preview_Video_A.this, RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);

    }

    /**
     * Encodes fileToEncode into fileToSave with the filter at selectedFilter while a progress
     * dialog is shown. The filter is read when this method is called, so taps made during the
     * encode do not change the running job. Composer callbacks go through runOnUiThread before
     * they touch the dialog or start an activity.
     */
    public void exportFilteredVideo(String fileToEncode, String fileToSave) {
        VideoApiHelper.showProgressDialog(Preview_Video_A.this,false,false);
        new GPUMp4Composer(fileToEncode, fileToSave)
                .filter(new GlFilterGroup(Filter.createGlFilter(filters.get(selectedFilter), getApplicationContext())))
                .listener(new GPUMp4Composer.Listener() {
                    @Override
                    public void onCompleted() {
                        Preview_Video_A.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                VideoApiHelper.dismissProgressDialog();
                                // On success the exported file at AppPrefs.outputVideoPath is
                                // handed to the post screen.
                                openPostActivity();
                            }

                        });

                    }

                    @Override
                    public void onFailed(Exception e) {
                        Preview_Video_A.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // On failure the user stays on this screen with a retry message
                                // and can tap Next again.
                                try
                                {
                                    VideoApiHelper.dismissProgressDialog();
                                    AppPrefs.showToast(Preview_Video_A.this, getResources().getString(R.string.try_again));
                                }catch (Exception e){}
                            }

                        });
                    }

                    @Override
                    public void onProgress(final double v) {

                        // progress arrives as a fraction between 0 and 1
                        int progress = (int) (v * 100);
                        // For example, v = 0.437 becomes 43; the cast truncates, so 100 is reached
                        // only when v is exactly 1.0.
                        VideoApiHelper.setProgress(progress);
                    }

                }).start();
    }

    /**
     * Android calls onRestart before onStart, so after coming back from the post screen both
     * request playback; doing so twice has no extra effect.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Only pauses; the player stays prepared so onStart can resume it at the same position.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before release, and the field is set to null so later lifecycle
        // calls skip the player.
        super.onDestroy();
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * Matches the Goback button, using the same slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The draft extra carries draftFile, which is null when the launching intent had no draft_file
     * extra; video_path carries the exported file.
     */
    public void openPostActivity() {
        // This screen is not finished, so it stays on the back stack; onStop pauses its player
        // while the post screen is shown.
        Intent intent = new Intent(Preview_Video_A.this, Post_Video_A.class);
        intent.putExtra("key_draft_file", draftFile);
        intent.putExtra("video_path", AppPrefs.outputVideoPath);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Builds a player that loops videoPath indefinitely, wraps it in a GPUPlayerView that fills
     * movie_wrapper, and starts playback at once.
     */
    public void setupPlayer(String videoPath) {
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "TikTok"));
        // A plain file path parses to a Uri with no scheme, and DefaultDataSource opens such a Uri
        // as a local file.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        player.prepare(videoSource);
        // Loops the preview so the user can compare filters without restarting playback.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(this);
        player.setPlayWhenReady(true);

        playerView = new GPUPlayerView(this);

        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                // Worked example: 1920x1080 is landscape and fits to width; 1080x1920, or a square
                // 1080x1080, takes RESIZE_NONE, since width > height is false.
                if (width > height) {
                    playerView.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_WIDTH);
                } else {
                    playerView.setPlayerScaleType(PlayerScaleType.RESIZE_NONE);
                }

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });
        playerView.setSimpleExoPlayer(player);
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MovieWrapperView movieWrapperView = findViewById(R.id.movie_wrapper);
        movieWrapperView.addView(playerView);
        // Starts the view's rendering right after it is attached to the layout.
        playerView.onResume();

    }

    /**
     * The remaining Player.EventListener callbacks do nothing; even onPlayerError does not notify
     * the user.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Delegates to the interface's default implementation.
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    /**
     * Writes a horizontally mirrored copy of the recording to AppPrefs.flippedVideoPath behind a
     * progress dialog. Only on success does it start the preview and wire the Next button, so
     * before that point the preview and export both wait on this encode.
     */
    public final void flipVideo() {
        VideoApiHelper.showProgressDialog(Preview_Video_A.this, false, false);
        new GPUMp4Composer(AppPrefs.recordedVideoPath, AppPrefs.flippedVideoPath)
                .flipHorizontal(true)
                .listener(new GPUMp4Composer.Listener() {
                    @Override
                    public void onCompleted() {
                        Preview_Video_A.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoApiHelper.dismissProgressDialog();
                                AppPrefs.showToast(Preview_Video_A.this, getResources().getString(R.string.flipped_video));
                                // Playback starts from the flipped file. Any filter tapped during
                                // the encode was stored in selectedFilter but not applied to a
                                // view; the new preview starts with no GL filter set by this code.
                                setupPlayer(AppPrefs.flippedVideoPath);
                                findViewById(R.id.TopNext).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Without a filter the flipped video is copied as is; otherwise it is re-encoded
                                        if (selectedFilter == 0) {
                                            try {
                                                // Same copy-or-re-encode rule as the non-flip
                                                // branch, but the source is the flipped file.
                                                VideoApiHelper.copyFile(new File(AppPrefs.flippedVideoPath),new File(AppPrefs.outputVideoPath));
                                                openPostActivity();
                                            }  catch (IOException e) {
                                                e.printStackTrace();
                                                exportFilteredVideo(AppPrefs.flippedVideoPath, AppPrefs.outputVideoPath);
                                            }
                                        }
                                        else{
                                            exportFilteredVideo(AppPrefs.flippedVideoPath, AppPrefs.outputVideoPath);
                                        }


                                    }
                                });
                            }
                        });

                    }

                    // If the flip fails, no player is created and this code never sets a Next
                    // handler; the user sees only the error toast.
                    @Override
                    public void onFailed(Exception e) {
                        Preview_Video_A.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    VideoApiHelper.dismissProgressDialog();
                                    AppPrefs.showToast(Preview_Video_A.this, getResources().getString(R.string.error));
                                } catch (Exception e) {
                                }
                            }

                        });
                    }

                    @Override
                    public void onProgress(final double v) {

                        // progress arrives as a fraction between 0 and 1
                        int progress = (int) (v * 100);
                        // Same conversion as in exportFilteredVideo: v = 0.5 shows as 50.
                        VideoApiHelper.setProgress(progress);
                    }

                }).start();
    }


}
