/*
 * Parses the server's JSON reply to a download request. On code 200 it downloads the first msg
 * entry's download_url into the app folder with PRDownloader, naming the file after the video id.
 * Each listener built here receives this handler and reads its fragment, video and isDuet fields.
 * DownloadListener takes over once the download finishes or fails. A non-200 code or a JSON parse
 * failure closes the loading dialog instead.
 */
package app.home;

import com.galrifen.mastivideo.Home.Home_Get_Set;

import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import com.downloader.PRDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResponseHandler implements StringCallback {
    public final HomeFragment fragment;
    public final Home_Get_Set video;
    public final boolean isDuet;

    public DownloadResponseHandler(HomeFragment homeFragment, Home_Get_Set home_get_set, boolean isDuet) {
        this.fragment = homeFragment;
        this.video = home_get_set;
        this.isDuet = isDuet;
    }

    @Override
    public void accept(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only code "200" proceeds; any other code, or a missing one, closes the loading
            // dialog.
            if (jsonObject.optString("code").equals("200")) {
                // A missing or empty msg, or a missing download_url, throws JSONException, which
                // the catch below handles.
                String url = jsonObject.getJSONArray("msg").getJSONObject(0).getString("download_url");
                if (url != null) {
                    // The downloader is initialized right before each download, so getActivity()
                    // must not return null at this point.
                    PRDownloader.initialize(fragment.getActivity().getApplicationContext());
                    final String folder = AppPrefs.appFolder;
                    // The video id is joined to the suffix with no separator: video_id 42 gives
                    // 42no_watermark.mp4.
                    String fileName = this.video.video_id + "no_watermark.mp4";

                    // The progress, pause, cancel and start listeners are attached before start,
                    // and start receives the listener that handles completion and errors.
                    PRDownloader.download(url, folder, fileName)
                            .build()
                            .setOnStartOrResumeListener(new DownloadStartOrResumeListener(this))
                            .setOnPauseListener(new PauseListener(this))
                            .setOnCancelListener(new DownloadCancelListener(this))
                            .setOnProgressListener(new ProgressListener(this))
                            .start(new DownloadListener(this, folder, fileName));
                }
            } else {
                VideoApiHelper.dismissLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VideoApiHelper.dismissLoadingDialog();
        }
    }
}
