/*
 * Turns a push payload in a job's extras into a system notification. A "PUSH_TYPE_TRENDING" job
 * carries a video id that is posted to the server; parseVideoData fills videoData from the reply
 * and loads its thumbnail. Other jobs carry a JSON dataObject whose fields go directly into the
 * title, body, sender and receiver fields, and any image is loaded. Images go through Glide into a
 * NotiImageTarget that calls back onImageReady or onImageFailed, the latter retrying with a plain
 * HTTP download in BitmapLoadTask, and sendPushNotification shows the result and ends the job. The
 * fields are shared state between these asynchronous steps, each step reading what the previous
 * one set.
 */
package com.galrifen.mastivideo.Services;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.aliyun.svideo.base.R;
import com.bumptech.glide.Glide;
import com.galrifen.mastivideo.Home.Home_Get_Set;

import app.core.session.AppPrefs;
import app.notification.NotiImageTarget;
import app.notification.NotificationHelper;
import app.common.HttpClient;
import app.common.StringCallback;

import engine.app.utils.DebugLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingNotiJobService extends JobService implements NotiImageTarget.NotiImageCallback {

    public final float ratio = 0.4f;
    public final float threshold = 9.5f;
    /**
     * Marks a payload as a direct notification; sendPushNotification compares notificationType to
     * it to choose the display path.
     */
    public String defaultType = "others";
    public String title, body;
    public String senderId, receiverId;
    public String iconUrl;
    public String imageUrl;
    public String videoId;
    public String actionType, notificationType;
    public String dataObject;
    public Home_Get_Set videoData;
    /**
     * Kept so finishJob can report completion from whichever callback ends the work.
     */
    public JobParameters jobParams;

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;

        if (null != params) {
            // This extra selects which of the two payload formats the job carries.
            String type = params.getExtras().getString("PUSH_TYPE_LIKE_COM_FALLOW");
            System.out.println("TrendingNotiJobService.onStartJob000" + type);

            if (type.equalsIgnoreCase("PUSH_TYPE_TRENDING")) {

                videoId = params.getExtras().getString("video_id");
                notificationType = params.getExtras().getString("type");
                actionType = params.getExtras().getString("action_type");

                System.out.println("TrendingNotiJobService.onStartJob" + params.getExtras().getString("video_id") + "  " + actionType + "  " + params);

                // Opens the preference store if it isn't open yet, because
                // requestVideoNotification reads the user id from it.
                if (null == AppPrefs.prefs) {
                    AppPrefs.prefs = getSharedPreferences("pref_name", 0);
                }
                // Without a video id there is nothing to fetch, so the job ends at once.
                if (null != videoId)
                    requestVideoNotification(videoId);
                else
                    finishJob();
            } else {
                try {
                    // Setting the type to defaultType routes sendPushNotification to sendPush,
                    // which uses the fields parsed below.
                    notificationType = defaultType;
                    dataObject = params.getExtras().getString("dataObject");

                    // Every key is optional; a missing key leaves its field unchanged.
                    JSONObject obj = new JSONObject(dataObject);

                    if (obj.has("action_type")) {
                        actionType = obj.getString("action_type");
                    }

                    if (obj.has("video_id")) {
                        videoId = obj.getString("video_id");
                    }
                    if (obj.has("icon")) {
                        iconUrl = obj.getString("icon");
                    }
                    if (obj.has("image")) {
                        imageUrl = obj.getString("image");
                    }
                    if (obj.has("title")) {
                        title = obj.getString("title");
                        // Removes every "@" from the title, so "@user liked your video" becomes
                        // "user liked your video".
                        if (title != null)
                            title = title.replaceAll("@", "");
                    }
                    if (obj.has("body")) {
                        body = obj.getString("body");
                    }
                    if (obj.has("senderid")) {
                        senderId = obj.getString("senderid");
                    }
                    if (obj.has("receiverid")) {
                        receiverId = obj.getString("receiverid");
                    }

                    // relative image paths are resolved against the API base
                    if (null != imageUrl && !imageUrl.contains("http")) {
                        imageUrl = HttpClient.rewrite("https://app-backend.example/API/" + imageUrl);
                    }

                    // With no image, the notification is shown at once without a bitmap.
                    if (null != imageUrl) {
                        Glide.with(TrendingNotiJobService.this)
                                .asBitmap()
                                .load(imageUrl)
                                .into(new NotiImageTarget(this,null));
                    } else {
                        sendPushNotification(null);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed dataObject ends the job without any notification.
                    finishJob();
                }
            }
        } else {
            finishJob();
        }
        // Returning true tells the system the job is still running: image loading and the server
        // request continue asynchronously and end in finishJob, which reports the job finished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the system not to reschedule the job if it is stopped early.
        return false;
    }


    /**
     * Only a reply with code "200" and a non-empty "msg" array leads on to a notification; any
     * other reply, and any JSON error, ends the job. Each array element writes into the same
     * videoData object, so with several videos only the last one's values remain.
     */
    public void parseVideoData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            if (code.equals("200")) {
                videoData = new Home_Get_Set();
                JSONArray jsonarray = jsonObject.getJSONArray("msg");
                System.out.println("TrendingNotiJobService.Parse_data " + jsonarray);
                if (jsonarray != null && jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject object = jsonarray.optJSONObject(i);

                        videoData.fb_id = object.optString("fb_id");
                        JSONObject user_info = object.optJSONObject("user_info");
                        videoData.username = user_info.optString("username");
                        // A missing first name falls back to the app's name string, a missing last
                        // name to "User" and a missing picture to the string "null".
                        videoData.first_name = user_info.optString("first_name", getResources().getString(R.string.app_name));
                        videoData.last_name = user_info.optString("last_name", "User");
                        videoData.profile_pic = user_info.optString("profile_pic", "null");
                        videoData.verified = user_info.optString("verified");

                        JSONObject sound_obj = object.optJSONObject("sound");
                        videoData.sound_id = sound_obj.optString("id");
                        videoData.sound_name = sound_obj.optString("sound_name");
                        videoData.sound_pic = sound_obj.optString("thum");
                        JSONObject audio_path = sound_obj.optJSONObject("audio_path");
                        videoData.sound_url_mp3 = audio_path.optString("mp3");
                        videoData.sound_url_acc = audio_path.optString("acc");

                        JSONObject count_obj = object.optJSONObject("count");

                        videoData.like_count = count_obj.optString("like_count");
                        videoData.video_comment_count = count_obj.optString("video_comment_count");

                        videoData.video_id = object.optString("id");
                        videoData.liked = object.optString("liked");
                        videoData.video_url = object.optString("video");
                        videoData.video_description = object.optString("description");
                        videoData.thum = object.optString("thum");
                        videoData.created_date = object.optString("created");

                        videoData.allow_comments = object.optString("allow_comments");
                        videoData.allow_duet = object.optString("allow_duet");
                        videoData.allow_download = object.optString("allow_download");

                        videoData.title = object.optString("title");
                        videoData.body = object.optString("body");


                    }

                    System.out.println("TrendingNotiJobService.Parse_data " + videoData.thum + "  " + imageUrl);
                    // The video thumbnail replaces any earlier image URL, and a relative path gets
                    // the same API base as direct payloads.
                    imageUrl = videoData.thum;
                    if (null != imageUrl && !imageUrl.contains("http")) {
                        imageUrl = HttpClient.rewrite("https://app-backend.example/API/" + videoData.thum);
                    }
                    System.out.println("TrendingNotiJobService.Parse_data 000" + videoData.thum + "  " + imageUrl);

                    if (null != videoData.thum) {
                        Glide.with(this)
                                .asBitmap()
                                .load(imageUrl)
                                .into(new NotiImageTarget(this,null));
                    } else {
                        sendPushNotification(null);
                    }


                } else {
                    finishJob();
                }
            } else {
                finishJob();
            }
        } catch (JSONException e) {
            finishJob();
            e.printStackTrace();
        }
    }



    /**
     * Fallback image download over a plain HttpURLConnection on a background thread. On a bad URL
     * or I/O error it returns its bitmap field, which the task never assigns, so
     * sendPushNotification then receives null.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        public Context context;
        public Bitmap bitmap;

        public BitmapLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream yields null when the data can't be decoded as an image.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Runs on the main thread after the download, and passes the result on even when it is
            // null, so the job still ends.
            sendPushNotification(bitmap);
        }

    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        // Only a non-null bitmap moves on to the notification here.
        if (bitmap != null) {
            sendPushNotification(bitmap);
        }
    }

    @Override
    public void onImageFailed() {
        // Retries the same imageUrl with the plain HTTP download instead of Glide.
        new BitmapLoadTask(this).execute(imageUrl);
    }


    /**
     * Shows the notification built from the fields parsed out of dataObject; a null helper is
     * replaced with a new one.
     */
    public final void sendPush(NotificationHelper notificationHelper, Bitmap iconImage) {

        if (null == notificationHelper) {
            notificationHelper = new NotificationHelper(this);
        }

        DebugLogger.d("TrendingNotiJobService", "TrendingNotiJobService.Parse_data " + "sendPush" + senderId + "   " + title + "  " + body + "  " + receiverId + "  " + actionType + "  " + dataObject);

        notificationHelper.showPushNotification(senderId, title, body, receiverId, actionType, dataObject, videoId, notificationType, iconImage);
    }

    public final void requestVideoNotification(String videoId) {

        JSONObject requestbody = new JSONObject();

        try {
            // The stored user id, or "0" when none is stored.
            requestbody.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            requestbody.put("type", "notifiaction");
            requestbody.put("noti_type", notificationType);
            requestbody.put("video_id", videoId);
        } catch (JSONException e) {
            // A failed put is only printed, so the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }

        // The callback receives the raw reply string, and parseVideoData carries the job on from
        // there.
        HttpClient.post(this, "https://app-backend.example/API/index.php?p=showAllVideos", requestbody, new StringCallback() {
            @Override
            public void accept(String response) {
                parseVideoData(response);
            }
        });

    }

    /**
     * Direct payloads always reach sendPush, with or without an icon. Other types are shown only
     * when videoData and the bitmap are both present; otherwise nothing is shown. In every case
     * the job then ends.
     */
    public final void sendPushNotification(final Bitmap iconImage) {

        DebugLogger.d("TrendingNotiJobService", "TrendingNotiJobService.Parse_data " + "sendPushNotification" + videoData + "   " + iconImage + "  " + notificationType);

        NotificationHelper notificationHelper = new NotificationHelper(this);

        if (defaultType.equalsIgnoreCase(notificationType)) {
            sendPush(notificationHelper, iconImage);
        } else {

            if (null != videoData && null != notificationType && null != iconImage) {
                if (null != notificationType) {
                    notificationHelper.prepareAndShow(videoData, notificationType, iconImage);
                } else {
                    notificationHelper.prepareAndShow(videoData, "trending", iconImage);
                }
            }
        }

        finishJob();
    }

    /**
     * Ends the work: tells the system the job is finished and stops the service.
     */
    public final void finishJob() {
        if (null != jobParams) {
            // Passing false means the job is reported done and isn't retried.
            jobFinished(jobParams, false);
        }
        stopSelf();
    }
}
