/*
 * Shows the signed-in user's favorite sounds and lets them preview one, remove it from favorites,
 * or pick it for the calling activity. fetchFavorites posts the stored user id, parseFavorites
 * turns the reply into favoriteSounds, and updateList wraps that list in a new SoundsAdapter. That
 * adapter's single click callback dispatches by the id of the tapped view. Only one ExoPlayer is
 * used at a time: releasePlayer runs before each new playSound or download, and the player events
 * swap icons on the row view that playSound last stored in itemView. Picking a sound downloads it
 * and finishes the activity with its name and id as the result.
 */
package app.sounds.ui.favorites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.svideo.base.R;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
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
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import app.core.session.AppPrefs;
import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSoundsFragment extends BaseFragment implements Player.EventListener {

    /**
     * Set true in onStart and false in onStop, so it reflects whether this fragment is started.
     */
    public static boolean isForeground = false;
    /**
     * Shared across instances; "none" means no row is previewing. playSound sets it to the playing
     * sound's id and hidePlayer resets it.
     */
    public static String selectedSoundId;
    public Context context;
    /**
     * Audio URL of the row last started by playSound, used to tell a second tap on the same row
     * from a tap on another row. hidePlayer does not clear it, so after a preview stops or ends,
     * the next tap on that same row only clears the selection, and the tap after that plays it
     * again.
     */
    public String selectedAccPath = "none";

    public View rootView;
    public RecyclerView soundsListView;
    public ProgressBar loadingBar;

    public SoundsAdapter soundsAdapter;
    public ArrayList<Sounds_GetSet> favoriteSounds;

    /**
     * Checked only in the row click handler: a row tap plays when this is null or no longer alive.
     */
    public Thread playbackThread;
    public SimpleExoPlayer player;

    public DownloadRequest downloadRequest;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Row view of the last previewed sound; the player state callbacks change the visibility of
     * its children.
     */
    public View itemView;

    @Override
    public boolean handleBack() {
        // Hands the back press to the activity first, then returns whatever the base class
        // reports.
        getActivity().onBackPressed();
        return super.handleBack();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite_sounds, container, false);

        context = getContext();
        // Reset on each view creation so a selection from an earlier instance is not carried over.
        selectedSoundId = "none";

        // The downloader must be initialized before downloadSound builds a request.
        PRDownloader.initialize(context);

        loadingBar = rootView.findViewById(R.id.progress_bar);

        soundsListView = rootView.findViewById(R.id.sounds_list);
        soundsListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        soundsListView.setNestedScrollingEnabled(false);

        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(app.pnd.adshandler.R.color.black);
        // Pull-to-refresh reloads the whole list; the spinner is stopped in the request callback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFavorites();
            }
        });

        // Loads once when the view is created; setUserVisibleHint reloads each time the page
        // becomes visible.
        fetchFavorites();

        return rootView;
    }

    private void fetchFavorites() {
        JSONObject postObj = new JSONObject();
        try {
            // With no stored user id, the request is sent with "0".
            postObj.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, "https://api.example/API/index.php?p=my_FavSound", postObj, new StringCallback() {
            @Override
            public void accept(String payload) {
                // The spinner and loading bar are cleared before parsing, so both go away even
                // when the reply is rejected or does not parse.
                refreshLayout.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
                parseFavorites(payload);
            }
        });
    }

    private void unfavoriteSound(int p, String id) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            postObj.put("sound_id", id);
            // Sends fav as "0" for this sound, which is the unfavorite request.
            postObj.put("fav", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows a loading dialog until the reply comes back; the callback dismisses it.
        VideoApiHelper.showLoadingDialog(context, false, false);
        HttpClient.post(context, "https://api.example/API/index.php?p=fav_sound", postObj, new StringCallback() {
            @Override
            public void accept(String payload) {
                VideoApiHelper.dismissLoadingDialog();
                // The row is removed on any reply, using the position captured when the row was
                // bound.
                favoriteSounds.remove(p);
                soundsAdapter.notifyItemRemoved(p);
                // The full refresh rebinds every row so each click listener gets its new position.
                // For example, after removing row 1 of 3, the former row 2 is rebound as position
                // 1; without this, a later tap would pass a stale index to remove.
                soundsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The file always gets the same name, so each pick overwrites the previous download. On
     * success the activity, if the fragment is still in it, finishes with the sound's name and id
     * as its result. On error only the dialog closes.
     */
    public void downloadSound(final String id, final String name, String soundUrl) {
        final ProgressDialog dialog;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please Wait...");
        dialog.show();
        downloadRequest = PRDownloader.download(soundUrl, AppPrefs.downloadDir, "SelectedAudio.aac")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                });
        downloadRequest.start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dialog.dismiss();
                        // The download can finish after the fragment has left its activity, and
                        // then there is no activity to return a result to.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("isSelected", "yes");
                        intent.putExtra("sound_name", name);
                        intent.putExtra("sound_id", id);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
                    }

                    @Override
                    public void onError(Error error) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds a new list on every call. A reply whose code is not "200", or that does not parse,
     * leaves the current list, adapter and rows as they were.
     */
    public void parseFavorites(String payload) {
        ArrayList<Sounds_GetSet> sounds = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(payload);
            // Only a reply whose code is the string "200" replaces the list; the sound entries sit
            // in its "msg" array.
            if (json.optString("code").equals("200")) {

                JSONArray soundsArray = json.getJSONArray("msg");
                for (int i = 0; i < soundsArray.length(); i++) {
                    JSONObject root = soundsArray.optJSONObject(i);

                    Sounds_GetSet sound = new Sounds_GetSet();
                    sound.id = root.optString("id");
                    // The preview and download URL comes from the "acc" field inside the
                    // "audio_path" object.
                    sound.acc_path = root.optJSONObject("audio_path").optString("acc");
                    sound.sound_name = root.optString("sound_name");
                    sound.description = root.optString("description");
                    sound.section = root.optString("section");
                    // An absolute thumbnail URL is kept as it is. Anything else is treated as a
                    // path under the API base and passed through HttpClient.rewrite, so
                    // "upload/a.jpg" becomes the base followed by "upload/a.jpg" before rewriting.
                    if (root.optString("thum") != null && root.optString("thum").contains("http")) {
                        sound.thum = root.optString("thum");
                    } else sound.thum = HttpClient.rewrite("https://api.example/API/" + root.optString("thum"));
                    sound.date_created = root.optString("created");

                    sounds.add(sound);
                }

                favoriteSounds = sounds;
                // A new adapter is built on every successful parse.
                updateList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList() {
        // Replaces any earlier adapter; positions handed to the callback index favoriteSounds as
        // it was at bind time.
        soundsAdapter = new SoundsAdapter(context, favoriteSounds, new SoundsAdapter.OnSoundClickListener() {
            @Override
            public void onItemClick(View v, int pos, Sounds_GetSet sound) {

                // Dispatch goes by which view was tapped: the select button downloads, the
                // favorite button unfavorites, and a tap on the row itself toggles the preview.
                if (v.getId() == R.id.sound_open) {
                    // Stops any preview before the download so audio does not keep playing while
                    // the activity finishes.
                    releasePlayer();
                    downloadSound(sound.id, sound.sound_name, sound.acc_path);
                } else if (v.getId() == R.id.btn_favorite) {
                    unfavoriteSound(pos, sound.id);
                } else if (playbackThread != null && !playbackThread.isAlive()) {
                    releasePlayer();
                    playSound(v, sound);
                } else if (playbackThread == null) {
                    releasePlayer();
                    playSound(v, sound);
                }
            }
        });
        soundsListView.setAdapter(soundsAdapter);
    }

    public void playSound(View view, Sounds_GetSet sound) {
        itemView = view;
        // A second tap on the row that is already selected only clears the selection; the caller
        // has already released the player, so this ends the preview.
        if (selectedAccPath.equals(sound.acc_path)) {
            selectedAccPath = "none";
            selectedSoundId = "none";
        } else {
            selectedAccPath = sound.acc_path;
            selectedSoundId = sound.id;

            DefaultTrackSelector selector = new DefaultTrackSelector();
            // A fresh player is created per preview; the releasePlayer call before each playSound
            // frees the previous one.
            player = ExoPlayerFactory.newSimpleInstance(context, selector);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "TikTok"));
            ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
            ExtractorMediaSource audioSource = factory.createMediaSource(Uri.parse(sound.acc_path));
            player.prepare(audioSource);
            // Registering this fragment routes buffering, ready and ended states to
            // onPlayerStateChanged, which updates itemView.
            player.addListener(this);
            // Starts playback as soon as enough audio is buffered.
            player.setPlayWhenReady(true);
        }
    }

    public void showPlayerControls() {
        if(itemView != null) {
            itemView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            itemView.findViewById(R.id.mute_image).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.sound_open).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the play icon for the loading spinner on the current row.
     */
    public void showBufferingState() {
        itemView.findViewById(R.id.play_image).setVisibility(View.GONE);
        itemView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the row to its idle look and clears the shared selection id, but leaves
     * selectedAccPath as it was.
     */
    public void hidePlayer() {
        if(itemView != null) {
            itemView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            itemView.findViewById(R.id.mute_image).setVisibility(View.GONE);
            itemView.findViewById(R.id.sound_open).setVisibility(View.GONE);
        }
        selectedSoundId = "none";
    }

    /**
     * Pauses, detaches this listener so no further state changes touch the row, releases the
     * player, then resets the row view.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        hidePlayer();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner, ready shows the mute icon and select button, and the end of
        // playback returns the row to idle; other states change nothing.
        if (playbackState == Player.STATE_BUFFERING) {
            showBufferingState();
        } else if (playbackState == Player.STATE_READY) {
            showPlayerControls();
        } else if (playbackState == Player.STATE_ENDED) {
            hidePlayer();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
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
    public void onSeekProcessed() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
        // Unlike hidePlayer, which writes "none", this sets the literal string "null".
        FavoriteSoundsFragment.selectedSoundId = "null";
        // Playback stops whenever the fragment stops, and the row is reset.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        hidePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped until onCreateView has run, since fetchFavorites needs the context and views set
        // up there.
        if(rootView != null) {
            if (isVisibleToUser) {
                fetchFavorites();
            }
        }
    }
}
