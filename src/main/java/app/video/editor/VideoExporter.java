/*
 * Replaces a video's sound with an AAC file, writes the result as a new MP4, then opens the
 * preview screen. execute takes the audio, video and output paths plus an optional draft file.
 * onPreExecute shows a wait dialog, and doInBackground stores the paths and starts exportTask on
 * its own thread. exportTask keeps the video's non-sound tracks and adds the AAC track, cut to the
 * video's length by cropTrack. It then writes the file, closes the dialog and starts the preview,
 * or shows a toast if reading or writing fails.
 */
package app.video.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.galrifen.mastivideo.Video_Recording.Preview_Video_A;
import com.aliyun.svideo.base.R;

import app.core.session.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VideoExporter extends AsyncTask<String, String, String> {
    public Context context;
    public String audioPath;
    public String videoPath;
    public String outputPath;
    /**
     * Set only when a fourth argument is passed; otherwise null goes to the preview as
     * "draft_file".
     */
    public String draftFile;
    public ProgressDialog progressDialog;

    public VideoExporter(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
    }

    public Runnable exportTask = new Runnable() {
        @Override
        public void run() {
            try {
                Movie video = MovieCreator.build(videoPath);
                List<Track> videoTracks = new ArrayList<>();

                // Tracks with the "soun" handler are left out, so the source video's own audio is
                // dropped and the AAC file becomes the only sound.
                for (Track track : video.getTracks()) {
                    if (!"soun".equals(track.getHandler())) {
                        videoTracks.add(track);
                    }
                }
                AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(audioPath));
                videoTracks.add(cropTrack(videoPath, aacTrack));
                video.setTracks(videoTracks);
                Container file = new DefaultMp4Builder().build(video);
                // FileOutputStream replaces any file already at outputPath.
                FileChannel fc = new FileOutputStream(new File(outputPath)).getChannel();
                file.writeContainer(fc);
                fc.close();

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                } finally {
                    // The preview opens even if dismiss throws, and it is given
                    // AppPrefs.previewVideoPath rather than outputPath.
                    openPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();

                // The export failed: the wait closes and the user is told, on the main thread.
                progressDialog.dismiss();
                new Handler(Looper.getMainLooper()).post(() -> AppPrefs.showToast(context, context.getString(R.string.something_went_wrong_try_again)));
            }
        }
    };



    // Crops the audio track to the length of the video
    public Track cropTrack(String videoPath, Track audioTrack) {
        // This holds a sample index, not seconds. Only sample 0 meets
        // currentTime <= 0, so cropping always starts at the first sample.
        long startSample = -1;
        long trimEndPoint = -1;
        long currentSample = 0;
        double currentTime = 0;
        double lastTime = -1;

        try {
            IsoFile isoFile = new IsoFile(videoPath);
            // Movie length in seconds: a duration of 15000 at a timescale of 1000 gives 15.0.
            double lengthInSeconds =
                    (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration() / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
            for (int i = 0; i < audioTrack.getSampleDurations().length; i++) {
                long delta = audioTrack.getSampleDurations()[i];

                // Comparing with lastTime skips samples of zero duration, whose start equals the
                // previous one; lastTime starts at -1, so the first sample always counts.
                if (currentTime > lastTime && currentTime <= 0) {
                    startSample = currentSample;
                }
                // The end is the last sample starting at or before the video's end. With 1024-tick
                // AAC frames at a timescale of 44100, each lasts about 0.02322 s, so for a 10 s
                // video sample 430 (9.985 s) is kept last, since sample 431 starts at 10.008 s.
                if (currentTime > lastTime && currentTime <= lengthInSeconds) {
                    trimEndPoint = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) audioTrack.getTrackMetaData().getTimescale();
                currentSample++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the video can't be read, the audio goes into the output uncropped.
            return audioTrack;
        }
        return new CroppedTrack(audioTrack, startSample, trimEndPoint);
    }

    public void openPreview() {
        Intent intent = new Intent(context, Preview_Video_A.class);
        intent.putExtra("path", AppPrefs.previewVideoPath);
        intent.putExtra("draft_file", draftFile);
        context.startActivity(intent);
    }

    @Override
    public String doInBackground(String... strings) {
        audioPath = strings[0];
        videoPath = strings[1];
        outputPath = strings[2];

        if(strings.length==4)
            draftFile = strings[3];

        // doInBackground returns at once, so onPostExecute runs before the export finishes; the
        // dialog is closed by exportTask instead.
        new Thread(exportTask).start();
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Shown here, on the main thread that executes the task, before the export starts.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }
}
