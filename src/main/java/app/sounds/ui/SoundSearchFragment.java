/*
 * Searches sounds by the keyword in the shared search box, lists the results and previews one
 * sound at a time with ExoPlayer. searchSounds posts the type and keyword, parseSounds turns a
 * "200" response into Sounds_GetSet items for SoundAdapter, and updateEmptyView toggles the empty
 * view. A tap on a row releases any player and calls playSound, which either starts a new player
 * for that sound or, for the sound already playing, only clears the playing state. Player state
 * events then flip the play/pause icon on the tapped row. A search runs when the page becomes
 * visible with an empty list or through refreshSearch, and onStop halts playback.
 */
package app.sounds.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.music.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;
import com.galrifen.mastivideo.SoundLists.VideoSound_A;

import app.base.ui.BaseFragment;
import app.common.HttpClient;
import app.common.ItemClickListener;
import app.common.StringCallback;
import app.core.session.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundSearchFragment extends BaseFragment implements Player.EventListener {

    /**
     * Static, so every instance shares it: it is true between onStart and onStop of whichever
     * instance ran those calls last.
     */
    public static boolean isVisible;

    public View rootView;

    /**
     * Each parse replaces it with a new list, which reaches the adapter through updateItems.
     */
    public ArrayList<Object> sounds;
    public SoundAdapter adapter;
    public RecyclerView recyclerView;

    public ProgressBar progressBar;
    public Context context;


    /**
     * Only one player is held at a time, and the click handler runs releasePlayer before playSound
     * creates the next one.
     */
    public SimpleExoPlayer player;
    public Thread searchThread;
    public boolean searchRequested = false;
    public String searchType ;
    /**
     * Audio path of the sound now playing, or "none". playSound compares against it to decide
     * whether a tap starts or stops playback.
     */
    public String playingUrl = "none";
    /**
     * Static id of the playing sound, shared across instances; showPlayIcon resets it to "none".
     */
    public static String playingId;
    public View playingView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * searchType decides how the response is handled, and only "sound" has its results parsed.
     */
    public SoundSearchFragment(String searchType) {
        this.searchType = searchType;
    }

    public SoundSearchFragment() {
    }



    public void onBuffering() {
        //buffering... state
    }

    /**
     * Shows the progress bar and posts the search. The response callback hides the progress bar
     * and the shimmer before it parses anything.
     */
    public void searchSounds() {

        progressBar.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();
        try {
            params.put("type", searchType);
            // Reads the keyword from the static search field of SearchFragment, so that field must
            // be set when this runs.
            params.put("keyword", SearchFragment.searchEdit.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.sendRequest(context, "https://media.example/API/index.php?p=search", params, new StringCallback() {
            @Override
            public void accept(String response) {
                progressBar.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                // For any other type the response is used only to hide the loading views, and the
                // list is not updated.
                if (searchType != null && searchType.equals("sound")) {
                    parseSounds(response);

                }
            }
        });


    }

    /**
     * Turns the search response into Sounds_GetSet items, hands them to the adapter and updates
     * the empty view.
     */
    public void parseSounds(String data) {

        // A fresh list on every call drops the results of the previous search. If the JSON fails
        // to parse, this empty list is kept but is not passed to the adapter.
        sounds = new ArrayList<>();

        try

        {
            JSONObject res = new JSONObject(data);

            // A missing code reads as an empty string and takes the else branch like any other
            // code that is not "200".
            if (res.optString("code").equals("200")) {

                recyclerView.setVisibility(View.VISIBLE);

                JSONArray soundsArray = res.getJSONArray("msg");
                for (int i = 0; i < soundsArray.length(); ++i) {
                    JSONObject soundsObject = soundsArray.optJSONObject(i);
                    Sounds_GetSet item = new Sounds_GetSet();

                    item.id = soundsObject.optString("id");
                    item.acc_path = soundsObject.optJSONObject("audio_path").optString("acc");
                    item.sound_name = soundsObject.optString("sound_name");
                    item.description = soundsObject.optString("description");
                    item.section = soundsObject.optString("section");

                    // A value containing "http" is used as it is. A relative path such as
                    // "upload/a.jpg" gets the API base prefixed and then goes through
                    // HttpClient.rewrite.
                    String thum = soundsObject.optString("thum");
                    if (thum != null && thum.contains("http")) {
                        item.thum = soundsObject.optString("thum");
                    } else {
                        item.thum = HttpClient.rewrite("https://media.example/API/" + soundsObject.optString("thum"));
                    }

                    item.date_created = soundsObject.optString("created");
                    item.fav = soundsObject.optString("fav");

                    sounds.add(item);
                }

                // Runs on the new list before the adapter is updated, so a "200" response with no
                // results still shows the empty view.
                updateEmptyView();
                adapter.updateItems(sounds);

            } else {
                // On a code other than "200" the list is hidden, and because sounds was just
                // emptied, the empty view is shown.
                recyclerView.setVisibility(View.GONE);
                updateEmptyView();
            }
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sound_fragment, container, false);
        context = getContext();
        // Reset so the first automatic search does not show the no-result message; refreshSearch
        // sets it to true.
        searchRequested = false;

        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);
        shimmerLayout.startShimmer();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        sounds = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.progress_sound);

        // A tap on btn_more opens VideoSound_A with the item and then shows a full-screen ad.
        // Any other tap releases the current player and toggles playback. This happens only when
        // searchThread is null or has finished.
        adapter = new SoundAdapter(context, sounds, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                Sounds_GetSet item = (Sounds_GetSet) object;
                if (v.getId() == R.id.btn_more) {
                    Intent intent = new Intent(getActivity(), VideoSound_A.class);
                    intent.putExtra("data", item);
                    startActivity(intent);
                    ((BaseActivity) getActivity()).showFullAds(false);
                } else {
                    if (searchThread != null && !searchThread.isAlive()) {
                        releasePlayer();
                        playSound(v, item);
                    } else {
                        if (searchThread == null) {
                            releasePlayer();
                            playSound(v, item);
                        }
                    }
                }
            }

        });
        recyclerView.setAdapter(adapter);


        return rootView;
    }

    /**
     * When playback reaches READY the tapped row shows the pause icon, and when it reaches ENDED
     * the play icon comes back. Other states change nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            onBuffering();
        } else if (playbackState == Player.STATE_READY) {
            showPauseIcon();
        } else if (playbackState == Player.STATE_ENDED) {
            showPlayIcon();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    /**
     * Stopping the fragment pauses, detaches and frees any preview player and resets the row icon,
     * so audio does not keep playing once the fragment is no longer shown.
     */
    @Override
    public void onStop() {
        super.onStop();

        isVisible = false;

        playingId = "null";

        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        showPlayIcon();
    }

    /**
     * Remembers the tapped row so the icon methods know which view to update.
     */
    public void playSound(View v, Sounds_GetSet item) {

        playingView = v;
        // If the tapped row is already playing, the click handler has already released the player,
        // and this branch only clears the playing state, so the tap stops playback. A tap on a
        // different row starts a new player.
        if (playingUrl.equals(item.acc_path)) {
            playingUrl = "none";
            playingId = "none";
        } else {
            playingUrl = item.acc_path;
            playingId = item.id;

            String audioUrl = item.acc_path;

            // 1. Create a default TrackSelector
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            // 2. Create the player
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

            // Produces DataSource instances through which media data is loaded.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "TikTok"));
            // This is the MediaSource representing the media to be played.
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(audioUrl));

            // Prepare the player with the source.
            player.prepare(videoSource);
            // The fragment registers itself as listener so that onPlayerStateChanged can swap the
            // row icon when playback becomes ready or ends.
            player.addListener(this);
            player.setPlayWhenReady(true);
        }
    }

    public void showPlayIcon() {
        if (playingView != null)
            ((ImageView) playingView.findViewById(com.aliyun.svideo.editor.R.id.img_play_pause))
                    .setImageResource(R.drawable.ic_play_music);
        // Showing the play icon also clears the playing id, so the icon and the id change
        // together.
        playingId = "none";
    }

    public void showPauseIcon() {
        if (playingView != null)
            ((ImageView) playingView.findViewById(com.aliyun.svideo.editor.R.id.img_play_pause))
                    .setImageResource(R.drawable.ic_pause_music);
    }

    /**
     * Stops output and detaches this listener so the released player sends no more events. It then
     * frees the player and resets the icon on the last tapped row.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        showPlayIcon();
    }

    /**
     * Marks the search as requested by the user, so an empty result also shows the no-sound
     * message.
     */
    public void refreshSearch() {
        searchRequested = true;
        searchSounds();
    }

    /**
     * Uses rootView and sounds, so it can only run after onCreateView has set them.
     */
    public final void updateEmptyView() {
        if (sounds.isEmpty()) {
            if (searchRequested) {
                AppPrefs.showMessage(getActivity(), getString(com.aliyun.svideo.base.R.string.no_sound_found));
            }
            rootView.findViewById(R.id.empty_vw).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_vw).setVisibility(View.GONE);
        }
    }

    /**
     * Loads automatically when the page becomes visible, its view exists and nothing is listed
     * yet. Later visits that already have results keep them without a new search.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((rootView != null) && isVisibleToUser && sounds.isEmpty()) {
            searchSounds();
        }
    }

}
