// Stand-in for the Aliyun short-video SDK's recorder screen, which is not served. It has no camera:
// "Record" writes a short clip of plain frames with mp4parser and hands it, with the music chosen in the
// app's MusicChooseView or its favourite sounds, to the app's VideoExporter, as the SDK hands over its
// recording. The SDK's other screens (duet recorder, editor) are stand-ins built on this one: they say
// so and close.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.svideo.music.music.MusicChooseView;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.session.AppPrefs;
import app.sounds.ui.favorites.FavoriteSoundsFragment;
import app.video.editor.VideoExporter;

public class AlivcSvideoRecordActivity extends AppCompatActivity {
    public TextView text;
    public MusicChooseView musicChooser;
    public String musicPath;
    public String soundId;

    /**
     * The param goes into the intent, but nothing here reads it, so its recording settings have no
     * effect. The SDK's recorder records with them.
     */
    public static void startRecord(Context context, AlivcRecordInputParam param) {
        open(context, new Intent(context, AlivcSvideoRecordActivity.class).putExtra("param", param));
    }

    protected static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected String standInText() {
        return "Video recorder stand-in: the recording SDK is not available.";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(this);
        text.setText(standInText());
        screen.addView(text);
        setContentView(screen);
        // The duet recorder and editor subclasses stop here: they show their text and finish after
        // 2000 ms, where the SDK's screens stay open to record or edit.
        if (getClass() != AlivcSvideoRecordActivity.class) {
            text.postDelayed(this::finish, 2000);
            return;
        }
        musicChooser = new MusicChooseView(this) {
            @Override
            public void onUseMusic() {
                super.onUseMusic();
                // Only an online song (one with a download url) is a server sound; a phone song's id is MediaStore's.
                useSound(mSelectMusic.url == null ? null : mSelectMusic.id, mSelectMusic.title, mSelectMusic.path);
            }
        };
        musicChooser.setVisibility(View.GONE);
        screen.addView(button("Music", v -> musicChooser.show()));
        screen.addView(button("Favourites", v -> startActivityForResult(new Intent(this, FavouriteSounds.class), 1)));
        screen.addView(button("Record", v -> record()));
        screen.addView(musicChooser, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The favourite sounds screen downloads the picked sound to this file.
            useSound(data.getStringExtra("sound_id"), data.getStringExtra("sound_name"), new File(AppPrefs.downloadDir, "SelectedAudio.aac").getPath());
        }
    }

    public void useSound(String id, String name, String path) {
        soundId = id;
        musicPath = path;
        text.setText("Music: " + name);
    }

    /**
     * Records a 3 s clip. With music, the app's export puts the music under it and opens the preview;
     * without, the clip is the recording the preview reads.
     */
    public void record() {
        AppPrefs.soundId = soundId;
        try {
            if (musicPath == null) {
                // The clip has only the video track of FramesTrack and no audio, unlike an SDK
                // recording, which carries microphone sound.
                writeClip(AppPrefs.recordedVideoPath, 3);
                new VideoExporter(this).openPreview();
            } else {
                String clip = new File(getCacheDir(), "recording.mp4").getPath();
                writeClip(clip, 3);
                new VideoExporter(this).execute(musicPath, clip, AppPrefs.recordedVideoPath);
            }
        } catch (IOException e) {
            text.setText(e.toString());
        }
    }

    /** Writes an MP4 whose video track has one plain JPEG frame a second. */
    static void writeClip(String path, int seconds) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(new FramesTrack(seconds));
        try (FileOutputStream out = new FileOutputStream(path)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** A Motion-JPEG video track ("mp4v", object type 0x6C) of solid-coloured 96x160 frames, 1 s each. */
    static class FramesTrack extends AbstractTrack {
        final List<Sample> samples = new ArrayList<>();
        final long[] durations;
        final TrackMetaData metaData = new TrackMetaData();
        final SampleDescriptionBox sampleDescription = new SampleDescriptionBox();

        FramesTrack(int frames) {
            super("recording");
            for (int i = 0; i < frames; i++) {
                Bitmap frame = Bitmap.createBitmap(96, 160, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.HSVToColor(new float[]{i * 100, 0.6f, 0.9f}));
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                samples.add(new SampleImpl(ByteBuffer.wrap(jpeg.toByteArray())));
            }
            durations = new long[frames];
            Arrays.fill(durations, 1000);
            metaData.setTimescale(1000);
            metaData.setWidth(96);
            metaData.setHeight(160);

            DecoderConfigDescriptor config = new DecoderConfigDescriptor();
            config.setObjectTypeIndication(0x6C);
            config.setStreamType(4);
            SLConfigDescriptor sl = new SLConfigDescriptor();
            sl.setPredefined(2);
            ESDescriptor es = new ESDescriptor();
            es.setEsId(1);
            es.setDecoderConfigDescriptor(config);
            es.setSlConfigDescriptor(sl);
            ESDescriptorBox esds = new ESDescriptorBox();
            esds.setEsDescriptor(es);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE1);
            entry.setDataReferenceIndex(1);
            entry.setWidth(96);
            entry.setHeight(160);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            entry.setFrameCount(1);
            entry.setDepth(24);
            entry.addBox(esds);
            sampleDescription.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return sampleDescription;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    /** The app's favourite sounds on a screen of their own, started for a result. */
    public static class FavouriteSounds extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FavoriteSoundsFragment()).commit();
            }
        }
    }
}
