/*
 * Preview screen for one chosen video. onCreate reads the path and the draft name from the intent
 * and sets up a looping VideoView. onResume starts the video and onPause pauses it, so it plays
 * only while the screen is in front. Next forwards both values unchanged to Post_Video_A, and back
 * closes the screen with a slide to the right.
 */
package com.galrifen.mastivideo.Video_Recording.GallerySelectedVideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.svideo.base.R;
import com.galrifen.mastivideo.Video_Recording.Post_Video_A;

/**
 * Plays a video picked from the drafts or the gallery in a loop. Next hands it to Post_Video_A,
 * together with the draft it came from, so a successful upload removes that draft.
 */
public class GallerySelectedVideo_A extends AppCompatActivity {
    public String videoPath;
    public String draftFile;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_selected_video);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("video_path");
            // Either extra is null when it is absent, and a null is passed on to Post_Video_A as
            // it stands.
            draftFile = intent.getStringExtra("draft_file");
        }

        videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set each time the video is prepared, so it restarts by itself at the
                // end.
                mediaPlayer.setLooping(true);
            }
        });
        // Without a path the view stays empty, and Next still forwards a null path.
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        }

        // The back button's id comes from the music module's R class, unlike the other ids here.
        findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.TopNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPostActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden right after finish, so the slide-out animation replaces the
        // default one.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void openPostActivity() {
        Intent intent = new Intent(GallerySelectedVideo_A.this, Post_Video_A.class);
        intent.putExtra("video_path", videoPath);
        // The draft is read as "draft_file" but sent on as "key_draft_file".
        intent.putExtra("key_draft_file", draftFile);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
