/*
 * Sound detail screen. onCreate reads the sound from the intent and fills in its name, description
 * and cover. The play button drives a single MediaPlayer kept in player, which is non-null only
 * while a sound is loading or playing. stopPlayback is the one place that releases that player and
 * resets the spinner and play icon, and onStop calls it so the sound never outlives the visible
 * screen. The favourite button posts the sound to the server and marks the item in memory.
 */
package com.galrifen.mastivideo.SoundLists;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.svideo.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.galrifen.mastivideo.Accounts.Login_A;
import com.galrifen.mastivideo.R;

import app.common.HttpClient;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the sound handed in as the "data" extra (a Sounds_GetSet), plays and stops its acc_path,
 * and adds it to the user's favourite sounds.
 */
public class VideoSound_A extends BaseActivity implements View.OnClickListener {

    public Sounds_GetSet item;
    public MediaPlayer player;
    public ImageView soundImage, playButton;
    public TextView soundName, description, favButton;
    public ProgressBar loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_video_sound);

        // This is null when the extra is missing. The null checks in onCreate, togglePlayback and
        // onClick keep a missing item from being used.
        item = (Sounds_GetSet) getIntent().getSerializableExtra("data");

        soundImage = findViewById(R.id.sound_image);
        playButton = findViewById(R.id.img_play_pause);
        soundName = findViewById(R.id.sound_name);
        description = findViewById(R.id.description);
        favButton = findViewById(R.id.fav_btn);
        loadingProgress = findViewById(R.id.loading_progress);

        findViewById(R.id.Goback).setOnClickListener(this);
        playButton.setOnClickListener(this);
        favButton.setOnClickListener(this);

        if (item != null) {
            soundName.setText(item.sound_name);
            description.setText(item.description);
            // An empty thumbnail skips the Glide load and leaves the layout's own image in place.
            if (!TextUtils.isEmpty(item.thum)) {
                Glide.with(this).load(item.thum).centerCrop().into(soundImage);
            }
        }
    }

    /**
     * A second tap stops the sound. Playback ends by itself at the end of the sound.
     */
    public final void togglePlayback() {
        // A non-null player means a sound is either loading or playing. A tap then stops it, and
        // that also cancels a load still in progress.
        if (player != null) {
            stopPlayback();
            return;
        }
        if (item == null || TextUtils.isEmpty(item.acc_path)) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            // If the source is rejected, stopPlayback releases the half-set player, so the next
            // tap starts afresh instead of acting as a stop.
            player.setDataSource(item.acc_path);
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback();
            return;
        }
        // All listeners are attached before prepareAsync, so none of its callbacks can be missed.
        // The prepared callback hides the spinner, shows the pause icon and starts playback.
        player.setOnPreparedListener(mp -> {
            loadingProgress.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.ic_pause_music);
            mp.start();
        });
        player.setOnCompletionListener(mp -> stopPlayback());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlayback();
            return true;
        });
        // The spinner stays visible until preparing ends in either the prepared callback or the
        // error callback.
        loadingProgress.setVisibility(View.VISIBLE);
        player.prepareAsync();
    }

    /**
     * This can be called with no player present. In that case it only hides the spinner and shows
     * the play icon again.
     */
    public final void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        loadingProgress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_play_music);
    }

    /**
     * Needs a signed-in user; otherwise the login screen opens.
     */
    public final void addToFavourites() {
        // Signed-out state is read from "is_login". A signed-out tap opens Login_A and sends
        // nothing to the server.
        if (!AppPrefs.prefs.getBoolean("is_login", false)) {
            startActivity(new Intent(this, Login_A.class));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The stored u_id is sent as fb_id, or "0" when none is stored.
            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("sound_id", item.id);
            params.put("fav", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is not cancellable, and the response callback dismisses it before anything
        // else.
        VideoApiHelper.showLoadingDialog(this, false, false);
        HttpClient.post(this, "https://api.example/API/index.php?p=fav_sound", params, response -> {
            VideoApiHelper.dismissLoadingDialog();
            try {
                // Only a "200" code counts as success. Any other code, or a body that is not JSON,
                // shows the generic failure toast. fav is changed on this item only.
                if (new JSONObject(response).optString("code").equals("200")) {
                    item.fav = "1";
                    AppPrefs.showToast(this, "Added to " + getString(R.string.favourites));
                } else {
                    AppPrefs.showToast(this, getString(R.string.something_went_wrong_try_again));
                }
            } catch (JSONException e) {
                AppPrefs.showToast(this, getString(R.string.something_went_wrong_try_again));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Goback) {
            onBackPressed();
        } else if (id == R.id.img_play_pause) {
            togglePlayback();
        } else if (id == R.id.fav_btn && item != null) {
            addToFavourites();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen releases the player, so after returning the user must tap again to
        // play.
        stopPlayback();
    }
}
