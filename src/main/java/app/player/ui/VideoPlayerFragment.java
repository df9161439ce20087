/*
 * Plays one video on a full screen with play, pause, seek and time views from this layout.
 * onCreateView parses the "path" argument as a Uri, wires the player from
 * VideoPlayer.getInstance() to those views and starts playback. onDetach stops and releases the
 * same player.
 */
package app.player.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.svideo.music.R;

import media.video.player.VideoPlayer;

/**
 * Plays the video given by the "path" argument with its own play, pause and seek controls
 */

public class VideoPlayerFragment extends Fragment {
    public View rootView;
    public Context context;
    public VideoPlayer player;
    public ImageButton closeButton, playButton, pauseButton;
    public SeekBar seekBar;
    public TextView positionText, durationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        context = getContext();
        findAllViewsById();
        // Requires an arguments bundle holding "path"; without one, getArguments() returns null
        // and this line fails.
        String vUrl = getArguments().getString("path");
        Uri video_uri = Uri.parse(vUrl);
        player = VideoPlayer.getInstance();
        // Each setter returns the player, so the views are attached in one chain after init and
        // before play.
        player.init(context, video_uri).setPlayButton(playButton).setPauseButton(pauseButton).setSeekBar(seekBar).setPositionView(positionText).setDurationView(durationText);
        player.play();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    private void findAllViewsById() {
        closeButton = rootView.findViewById(R.id.close_btn);
        playButton = rootView.findViewById(R.id.exo_play);
        pauseButton = rootView.findViewById(R.id.exo_pause);
        seekBar = rootView.findViewById(R.id.seek_bar);

        positionText = rootView.findViewById(R.id.exo_position);
        durationText = rootView.findViewById(R.id.exo_duration);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Playback is stopped before release frees the player.
        player.stop();
        player.release();

    }
}
