/*
 * Builds, on demand, a tabbed chooser of online and local songs, and serves as the object the list
 * fragments are handed. Each ShowMusicFragment gets this view and a "type" argument. The public
 * play, pause and seek methods take a row position, and one MediaPlayer previews the local file of
 * a single row, tracked by playingPosition. stopMusicPlayer releases the player and clears that
 * position, so every path that changes or ends the preview goes through it. onUseMusic ends the
 * preview and hides the view, while the selection fields stay set for the caller.
 */
package com.aliyun.svideo.music.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.music.R;
import com.google.android.material.tabs.TabLayout;

import app.common.FragmentAdapter;

/**
 * Host of the music lists: keeps the chosen song and previews local songs with a MediaPlayer.
 * mRecordTime is the recording length in milliseconds that the lists show against.
 */
public class MusicChooseView extends FrameLayout {
    /**
     * Defaults to 10,000 ms, that is ten seconds, until a caller sets the recording length.
     */
    public int mRecordTime = 10 * 1000;
    public MusicFileBean mSelectMusic;
    /**
     * Starts at -1, before any row is chosen.
     */
    public int mSelectPosition = -1;

    private MediaPlayer mediaPlayer;
    /**
     * The row whose song the player holds, or -1 when there is no player; stopMusicPlayer resets
     * it, and resume and seek act only when the given position matches it.
     */
    private int playingPosition = -1;

    public MusicChooseView(Context context) {
        super(context);
    }

    public MusicChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the online (p=allSounds) and local music lists as two pages of ShowMusicFragment, made
     * on the first call. The view must sit in a FragmentActivity.
     */
    public void show() {
        // The child count doubles as a built flag: the first call creates the tabs, pager and
        // fragments, and later calls only make the view visible again.
        if (getChildCount() == 0) {
            LinearLayout lists = new LinearLayout(getContext());
            lists.setOrientation(LinearLayout.VERTICAL);
            TabLayout tabs = new TabLayout(getContext());
            ViewPager pager = new ViewPager(getContext());
            // A ViewPager without an id cannot host fragment pages, because the fragment manager
            // places fragments by container id.
            pager.setId(View.generateViewId());
            FragmentAdapter adapter = new FragmentAdapter(((FragmentActivity) getContext()).getSupportFragmentManager());
            adapter.addFragment(musicList(ShowMusicFragment.TYPE_FETCH_MUSIC_ONLINE), "Online");
            adapter.addFragment(musicList(ShowMusicFragment.TYPE_FETCH_MUSIC_OFFLINE), "Local");
            pager.setAdapter(adapter);
            // The tabs are taken from the pager's adapter, so this runs after setAdapter.
            tabs.setupWithViewPager(pager);
            // The order of addView sets the vertical stack: the filter control on top, then the
            // tabs, then the pager filling the rest.
            lists.addView(filterControl(adapter, pager));
            lists.addView(tabs);
            lists.addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(lists);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * "Filter" opens the music_filter sheet; the chosen order sorts the page on screen.
     */
    private TextView filterControl(FragmentAdapter adapter, ViewPager pager) {
        TextView filter = new TextView(getContext());
        filter.setText(R.string.filter);
        filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter_ascending, 0, 0, 0);
        // Only onFilterClicked acts; the other listener methods stay empty because the sheet's
        // interface requires them.
        filter.setOnClickListener(v -> BottomSheetFragment.showShareBottomSheet(
                ((FragmentActivity) getContext()).getSupportFragmentManager(), "music_filter", null, null,
                new BottomSheetFragment.BottomSheetOptionsListener() {
                    // The sort goes to whichever page is showing when the filter is chosen, found
                    // through the adapter item at the pager's current index.
                    @Override
                    public void onFilterClicked(String filterType) {
                        ((ShowMusicFragment) adapter.getItem(pager.getCurrentItem())).applyFilterOnList(filterType);
                    }

                    @Override
                    public void onBottomSheetItemSelected(int type, int extraType) {
                    }

                    @Override
                    public void onShareIconClicked(String shareAction) {
                    }

                    @Override
                    public void onSaveVideoClicked() {
                    }

                    @Override
                    public void onDuetClicked() {
                    }
                }));
        return filter;
    }

    private ShowMusicFragment musicList(String type) {
        // Each list keeps a reference to this view, and one of the two type constants under "type"
        // is left for the fragment to read.
        ShowMusicFragment list = new ShowMusicFragment(this);
        Bundle args = new Bundle();
        args.putString("type", type);
        list.setArguments(args);
        return list;
    }

    /**
     * Selecting another row stops the preview of the previous one.
     */
    public void onMusicItemSelected(int position) {
        // Selecting the playing row again keeps the preview running; any other position stops and
        // releases it.
        if (position != playingPosition) {
            stopMusicPlayer();
        }
    }

    /**
     * Plays the local file of the song from the start.
     */
    public void onMusicSelected(MusicFileBean music, int position) {
        // The previous player is released first, so at most one preview plays at a time.
        stopMusicPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            // prepare is synchronous and blocks the calling thread until the file is ready; a
            // failure in any step falls to the catch, which releases the half-built player.
            mediaPlayer.setDataSource(music.path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // playingPosition is set only after start succeeds, so a failed preview leaves it at
            // -1 through stopMusicPlayer.
            playingPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
            stopMusicPlayer();
        }
    }

    /**
     * playState false pauses whatever is playing. True resumes the same row's player, or starts a
     * fresh preview from the beginning for another row or when no player exists: row 3 paused and
     * played again resumes at its paused time, while row 5 starts from zero.
     */
    public void playPauseMusicPlayer(MusicFileBean music, int position, boolean playState) {
        if (!playState) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else if (mediaPlayer != null && position == playingPosition) {
            mediaPlayer.start();
        } else {
            onMusicSelected(music, position);
        }
    }

    /**
     * Seeks only the preview of the given row, so a seek coming from another row is ignored.
     */
    public void setMediaPlayerSeekTo(int position, int ms) {
        if (mediaPlayer != null && position == playingPosition) {
            mediaPlayer.seekTo(ms);
        }
    }

    /**
     * Elapsed time of the preview in milliseconds, 0 when nothing plays.
     */
    public int getMusicPlayerDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void stopMusicPlayer() {
        if (mediaPlayer != null) {
            // release frees the native player, and nulling the field lets the null checks
            // elsewhere treat the preview as stopped.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPosition = -1;
    }

    /**
     * The chosen song stays in mSelectMusic; the preview stops and the chooser closes.
     */
    public void onUseMusic() {
        stopMusicPlayer();
        setVisibility(View.GONE);
    }
}
