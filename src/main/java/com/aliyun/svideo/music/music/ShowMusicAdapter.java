/*
 * RecyclerView adapter that lists music tracks, lets the user pick one, and shows play state, a
 * seek bar and elapsed time for the selected row. Rows arrive through setDataAndNotifyAdapter, and
 * user actions go out through the OnMusicSeek callback. The listener reports back through
 * notifyDownloadingStart, notifyDownloadingComplete, notifyDownloadingError, notifyWhenPlay and
 * resetMusicSelection. Two pieces of shared state drive the display: currentMusicPlayPosition
 * decides the one row that shows the seek bar, and isMediaPlayerPlaying gates the once-per-second
 * Handler runnable that rebinds that row so its timer and seek bar follow the player.
 */
package com.aliyun.svideo.music.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.svideo.base.http.CategoriesBean;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.music.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示音乐的adapter
 */
public class ShowMusicAdapter extends RecyclerView.Adapter<ShowMusicAdapter.ViewHolder> {

    /**
     * Last row passed to downloadOrPlayMusic, read through getSelectIndex; unlike
     * currentMusicPlayPosition it is not cleared by reset or download errors.
     */
    private int mSelectIndex = 0;
    private List<EffectBody<MusicFileBean>> dataList = new ArrayList<>();
    private OnMusicSeek onMusicSeek;
    /**
     * Tracks whose download is in progress; entries are matched by equals. It stops
     * notifyDownloadingStart from marking the same track twice, and entries are removed on
     * completion or error.
     */
    private ArrayList<MusicFileBean> mLoadingMusic = new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no row is expanded; any other value is the row that shows the seek bar and wave
     * animation.
     */
    private int currentMusicPlayPosition = -1;
    private int previousMusicPlayPosition = -1;
    /**
     * Set true by notifyWhenPlay and flipped by the play/pause button; the ticking runnable and
     * seek handling act only while it is true.
     */
    private boolean isMediaPlayerPlaying;
    private Runnable mRunnable;
    private Handler handler;

    private int mStreamDuration = 10 * 1000; // 10s

    public ShowMusicAdapter(Context context) {
        mContext = context;
    }

    public void setStreamDuration(int duration) {
        mStreamDuration = duration;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alivc_music_item_music, parent, false), this);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {
        // Binding goes through the holder so it keeps the position and data for its click and seek
        // handlers.
        holder.updateData(holder, position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDataAndNotifyAdapter(List<EffectBody<MusicFileBean>> data) {
        // Keeps the caller's list reference rather than a copy, then rebinds every row.
        this.dataList = data;
        notifyDataSetChanged();
    }

    public void setOnMusicSeekListener(OnMusicSeek onMusicSeek) {
        this.onMusicSeek = onMusicSeek;
    }

    /**
     * Marks the row downloaded and not loading, drops it from the in-progress list and rebinds it,
     * which swaps the download button for the use button.
     */
    public synchronized void notifyDownloadingComplete(ViewHolder holder, EffectBody<MusicFileBean> effectBody, int position) {
        effectBody.setLocal(true);
        effectBody.setLoading(false);
        mLoadingMusic.remove(effectBody.getData());
        notifyItemChanged(position);
    }

    /**
     * Clears currentMusicPlayPosition so the rebind collapses the seek bar, and marks the row not
     * local and not loading so the download button returns.
     */
    public void notifyDownloadingError(EffectBody<MusicFileBean> body, int position) {
        currentMusicPlayPosition = -1;
        body.setLocal(false);
        body.setLoading(false);
        mLoadingMusic.remove(body.getData());
        notifyItemChanged(position);
    }

    /**
     * Only the first call for a track sets loading. No notify happens here, so the spinner appears
     * on the next bind or through updateProgress.
     */
    public void notifyDownloadingStart(EffectBody<MusicFileBean> effectData) {
        if (!mLoadingMusic.contains(effectData.getData())) {
            mLoadingMusic.add(effectData.getData());
            effectData.setLoading(true);// 标记为加载中
        }
    }

    /**
     * Records the row now playing. If the row exists with data, the refresh ticker is started,
     * then that row is rebound to show the seek bar.
     */
    public void notifyWhenPlay(int position) {
        previousMusicPlayPosition = currentMusicPlayPosition;
        currentMusicPlayPosition = position;
        isMediaPlayerPlaying = true;
        if (dataList != null && dataList.size() > position && dataList.get(position).getData() != null)
            startHandler(dataList.get(position).getData().getDuration());
        notifyItemChanged(currentMusicPlayPosition);
    }

    public void removeHandler() {
        if (handler != null)
            handler.removeCallbacks(mRunnable);
    }

    /**
     * Posts a runnable that runs at once and then reposts itself every 1000 ms. While playing, it
     * rebinds the current row, which reads the elapsed time again from getMediaElapsedDuration. It
     * keeps rescheduling while paused until its callbacks are removed.
     */
    public void startHandler(int duration) {
        handler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                if (isMediaPlayerPlaying) {
                    notifyItemChanged(currentMusicPlayPosition);
                }
                handler.postDelayed(mRunnable, 1000);
            }
        };
        handler.postDelayed(mRunnable, 0);
    }


    /**
     * Formats milliseconds as mm:ss, dropping partial seconds; for example 125900 ms gives 125 s,
     * then 2 min and 5 s, shown as 02:05. Minutes are not capped at 59.
     */
    private void setDurationTxt(TextView duration_txt, int durationInMs) {
        int diffSec = durationInMs / 1000;
        int diffMin = diffSec / 60;
        diffSec = diffSec % 60;
        duration_txt.setText(String.format("%1$02d:%2$02d", diffMin, diffSec));
    }

    /**
     * Needs startHandler to have run first, since handler is used without a null check; it resumes
     * ticking at once on play and stops it on pause.
     */
    private void updateHandler() {
        if (isMediaPlayerPlaying) {
            handler.postDelayed(mRunnable, 0);
        } else {
            handler.removeCallbacks(mRunnable);
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * Moves the expanded row to position, rebinds the old row so it collapses, stops the ticker
     * and passes the selection to the listener. The new row is not rebound here; notifyWhenPlay or
     * a download notify does that.
     */
    private void downloadOrPlayMusic(int position, EffectBody<MusicFileBean> musicData) {
        previousMusicPlayPosition = currentMusicPlayPosition;
        currentMusicPlayPosition = position;
        notifyItemChanged(previousMusicPlayPosition);
        mSelectIndex = position;
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        if (onMusicSeek != null) {
            onMusicSeek.onSelectMusic(position, musicData);
        }
    }

    /**
     * Collapses any expanded row and rebinds the given index only if it is still inside the list.
     */
    public void resetMusicSelection(int previousSelectedIndex) {
        currentMusicPlayPosition = -1;
        if (previousSelectedIndex < dataList.size())
            notifyItemChanged(previousSelectedIndex);
    }


    /**
     * Touches the views only when the holder is still bound to the same position, so a recycled
     * holder showing another row is left alone.
     */
    public void updateProgress(ViewHolder viewHolder, int progress, int position) {
        if (viewHolder == null) {
            return;
        }
        if (viewHolder.mPosition == position) {
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
            viewHolder.txt_download.setColorFilter(ContextCompat.getColor(mContext, R.color.color_f1));
        }
    }

    /**
     * Callbacks from the list to its listener. getMediaElapsedDuration is called on every bind of
     * the playing row and must return milliseconds on the same scale as the track duration, since
     * both feed the seek bar and the time labels.
     */
    public interface OnMusicSeek {
        void setMusicSeekTo(int position, EffectBody<MusicFileBean> musicData, int progress);
        int getMediaElapsedDuration(int position, EffectBody<MusicFileBean> musicData);
        void onSelectMusic(int position, EffectBody<MusicFileBean> musicData);
        void onUseMusic(int position, EffectBody<MusicFileBean> musicData);
        void onPlayPauseMusic(int position, EffectBody<MusicFileBean> musicData, boolean isPlay);
        void onSeekStop(long seekTime);
        void onCategorySelected(int position, CategoriesBean.Category category);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView musicName;
        public TextView musicSinger;
        private ImageView img_music_icon;
        private ImageView txt_download;
        private LottieAnimationView downloadProgress;
        private LottieAnimationView animationMusicPlay;
        private ImageView img_play_pause;
        private ImageView img_play_pause_seekbar;
        private TextView txt_use;
        private TextView txt_start_time;
        private TextView txt_end_time;
        private RelativeLayout layout_music_seekbar;
        private RelativeLayout layout_play_pause;
        private SeekBar seekBar;
        /**
         * Data and position from the last bind, read by the click and seek handlers.
         */
        private EffectBody<MusicFileBean> mData;
        private ShowMusicAdapter adapter;
        private int mPosition;
        private CategoriesBean.Category mCategoryData;

        public ViewHolder(@NonNull View itemView, ShowMusicAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            musicName = itemView.findViewById(R.id.aliyun_music_name);
            musicSinger = itemView.findViewById(R.id.aliyun_music_artist);
            img_music_icon = itemView.findViewById(R.id.img_music_icon);
            txt_download = itemView.findViewById(R.id.txt_download);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            animationMusicPlay = itemView.findViewById(R.id.animation_music_play);
            img_play_pause = itemView.findViewById(R.id.img_play_pause);
            img_play_pause_seekbar = itemView.findViewById(R.id.img_play_pause_seekbar);
            txt_use = itemView.findViewById(R.id.txt_use);
            txt_start_time = itemView.findViewById(R.id.txt_start_time);
            txt_end_time = itemView.findViewById(R.id.txt_end_time);
            layout_music_seekbar = itemView.findViewById(R.id.layout_music_seekbar);
            layout_play_pause = itemView.findViewById(R.id.layout_play_pause);
            seekBar = itemView.findViewById(R.id.seekBar);
            // The whole row and three buttons share this holder's onClick, which dispatches by
            // view id.
            itemView.setOnClickListener(this);
            txt_use.setOnClickListener(this);
            txt_download.setOnClickListener(this);
            img_play_pause_seekbar.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Seeks only on release and only while playing; a drag made while paused is not
                // sent, and the next bind resets the bar from the elapsed time.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    if (adapter.onMusicSeek != null && adapter.isMediaPlayerPlaying) {
                        adapter.onMusicSeek.setMusicSeekTo(mPosition, mData, progress);
                    }
                }
            });
        }

        public void updateData(ViewHolder viewHolder, int mPositionData, EffectBody<MusicFileBean> dataBodyItem) {
            MusicFileBean musicFileBean = dataBodyItem.getData();
            this.mData = dataBodyItem;
            this.mPosition = mPositionData;
            musicName.setText(musicFileBean.title);
            if (musicFileBean.artist != null && !musicFileBean.artist.isEmpty()) {
                musicSinger.setVisibility(View.VISIBLE);
                musicSinger.setText(musicFileBean.artist);
            } else {
                musicSinger.setVisibility(View.GONE);
            }
            // Only the expanded row shows the wave, seek bar and times; without a listener the
            // elapsed time falls back to 0.
            if (mPositionData == adapter.currentMusicPlayPosition) {
                animationMusicPlay.setVisibility(View.VISIBLE);
                animationMusicPlay.setAnimation("musi_play_wave.json");
                animationMusicPlay.playAnimation();
                layout_music_seekbar.setVisibility(View.VISIBLE);
                int elapsedDurationDur = 0;
                if (adapter.onMusicSeek != null) {
                    elapsedDurationDur = adapter.onMusicSeek.getMediaElapsedDuration(mPositionData, dataBodyItem);
                }
                adapter.setDurationTxt(txt_start_time, elapsedDurationDur);
                adapter.setDurationTxt(txt_end_time, musicFileBean.duration);
                seekBar.setMax(musicFileBean.duration);
                seekBar.setProgress(elapsedDurationDur);
                updatePlayPauseView(adapter.isMediaPlayerPlaying);
            } else {
                animationMusicPlay.setVisibility(View.INVISIBLE);
                layout_music_seekbar.setVisibility(View.GONE);
            }
            // Loading rows show the spinner and a dimmed download icon; other rows get the normal
            // tint and no spinner.
            if (dataBodyItem.isLoading()) {
                txt_download.setColorFilter(ContextCompat.getColor(adapter.mContext, R.color.color_f1));
                downloadProgress.setVisibility(View.VISIBLE);
            } else {
                txt_download.setColorFilter(ContextCompat.getColor(adapter.mContext, R.color.blue_19));
                downloadProgress.setVisibility(View.GONE);
            }
            // Downloaded rows offer the use button in place of download and play/pause; the use
            // button becomes INVISIBLE rather than GONE, so it still takes up space in the layout.
            if (dataBodyItem.isLocal()) {
                txt_use.setVisibility(View.VISIBLE);
                txt_download.setVisibility(View.GONE);
                layout_play_pause.setVisibility(View.GONE);
            } else {
                txt_use.setVisibility(View.INVISIBLE);
                txt_download.setVisibility(View.VISIBLE);
                layout_play_pause.setVisibility(View.VISIBLE);
            }
            // Uses the default icon when no image path is set; remote loads show the same icon as
            // a placeholder.
            if (!TextUtils.isEmpty(musicFileBean.image))
                Picasso.get()
                        .load(app.common.HttpClient.rewrite("https://media.example/API/" + musicFileBean.image))
                        .placeholder(R.drawable.ic_default_music_icon)
                        .into(img_music_icon);
            else
                img_music_icon.setImageResource(R.drawable.ic_default_music_icon);
        }

        @Override
        public void onClick(View view) {
            // Using a track stops the ticker before handing the row to the listener.
            if (view.getId() == txt_use.getId()) {
                if (adapter.handler != null) {
                    adapter.handler.removeCallbacks(adapter.mRunnable);
                }
                if (adapter.onMusicSeek != null) {
                    adapter.onMusicSeek.onUseMusic(mPosition, mData);
                }
            } else if (view.getId() == txt_download.getId()) {
                adapter.downloadOrPlayMusic(mPosition, mData);
            } else if (view.getId() == img_play_pause_seekbar.getId()) {
                // The shared play flag flips first, so the listener, the icon and the ticker all
                // see the new state.
                adapter.isMediaPlayerPlaying = !adapter.isMediaPlayerPlaying;
                if (adapter.onMusicSeek != null) {
                    adapter.onMusicSeek.onPlayPauseMusic(mPosition, mData, adapter.isMediaPlayerPlaying);
                }
                updatePlayPauseView(adapter.isMediaPlayerPlaying);
                adapter.updateHandler();
            } else {
                // Taps elsewhere on the row act like the download button.
                adapter.downloadOrPlayMusic(mPosition, mData);
            }
        }

        private void updatePlayPauseView(boolean isMediaPlayerPlaying) {
            if (isMediaPlayerPlaying) {
                img_play_pause_seekbar.setImageResource(R.drawable.ic_pause_music_seekbar);
                animationMusicPlay.setVisibility(View.VISIBLE);
                animationMusicPlay.setAnimation("musi_play_wave.json");
                animationMusicPlay.playAnimation();
            } else {
                animationMusicPlay.setVisibility(View.INVISIBLE);
                img_play_pause_seekbar.setImageResource(R.drawable.ic_play_music_seekbar);
            }
        }
    }

}
