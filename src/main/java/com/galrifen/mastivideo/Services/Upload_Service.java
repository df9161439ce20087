/*
 * A started Android service that uploads recorded videos one at a time from an in-memory queue and
 * shows a foreground notification with progress. Intents with action "startservice" or
 * "addInQueue" append a VideoInfo built from extras. "startservice" also posts the progress
 * notification and launches an UploadTask for the entry at currentIndex. Each task gives a
 * VideoUploader the form fields for that entry, and its reply callback records the result, shows a
 * review notification, then either advances currentIndex and starts the next task or broadcasts
 * the final outcome and stops the service. The intent handler and the uploader callbacks share
 * uploadQueue and currentIndex.
 */
package com.galrifen.mastivideo.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.aliyun.svideo.base.models.DraftVideo;
import com.facebook.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.Splash_A;

import app.core.session.AppPrefs;
import app.data.model.VideoInfo;
import app.core.data.common.ProgressCallback;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.data.common.VideoUploader;
import d.s.b.video.VideoItem;
import d.s.b.video.VideoResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Upload_Service extends Service {
    /**
     * Replaced by every UploadTask, so it always refers to the entry being uploaded;
     * "cancel_click" calls cancel on it.
     */
    public VideoUploader uploader;
    /**
     * Set by showUploadNotification together with notificationView; updateProgress and
     * updateQueueCounter edit and re-post these shared objects rather than building new ones.
     */
    public Notification notification;
    public RemoteViews notificationView;
    /**
     * Created on the first queued intent. Finished entries stay in the list, so currentIndex walks
     * forward through it; with three entries and currentIndex 1 the notification shows "2/3".
     */
    public ArrayList<VideoInfo> uploadQueue;
    public int currentIndex = 0;
    public SharedPreferences prefs;
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("pref_name", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it recreates a sticky service, and that case is
        // ignored here.
        if (null != intent) {
            if (intent.getAction().equals("startservice")) {
                queueUploadFromIntent(intent);
                // The thumbnail shown is that of the entry at currentIndex, which is the first
                // queued video on a fresh service.
                showUploadNotification(uploadQueue.get(currentIndex).getThumbnail());
                // THREAD_POOL_EXECUTOR runs the task outside the default serial AsyncTask
                // executor, so other AsyncTasks cannot hold it back.
                new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals("cancel_click")) {
                // If the video being uploaded is the last one queued, the active upload is
                // cancelled. Otherwise the most recently queued entry is removed instead: with
                // size 3 and currentIndex 0, entry 2 is dropped and the counter shows "1/2".
                if (currentIndex == uploadQueue.size() - 1) {
                    if (uploader != null)
                        uploader.cancel();
                } else {
                    uploadQueue.remove(uploadQueue.size() - 1);
                    updateQueueCounter();
                }
            } else if (intent.getAction().equals("stopservice")) {
                // Passing true removes notification 101 along with the foreground state.
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals("addInQueue")) {
                // No task is started here; the running chain picks the entry up because its
                // callback compares currentIndex with the queue size at that moment.
                queueUploadFromIntent(intent);
                updateQueueCounter();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    /**
     * Extras are stored through setters whose names do not match their content: the video path
     * goes into title, the draft file path into userId, privacy and the three allow flags into
     * coverUrl, videoUrl, category and author, and interest into duration. UploadTask reads them
     * back through the matching getters, so both sides must change together.
     */
    public final void queueUploadFromIntent(Intent intent) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setTitle(intent.getStringExtra("uri"));
        videoInfo.setUserId(intent.getStringExtra("draft_file"));
        videoInfo.setDescription(intent.getStringExtra("desc"));
        videoInfo.setCoverUrl(intent.getStringExtra("privacy_type"));
        videoInfo.setVideoUrl(intent.getStringExtra("allow_comment"));
        videoInfo.setCategory(intent.getStringExtra("allow_duet"));
        videoInfo.setAuthor(intent.getStringExtra("allow_download"));
        videoInfo.setDuration(intent.getStringExtra("interest"));
        // The "byteArray" extra is read twice, once for the data and once for its length, and
        // decoded into the thumbnail bitmap.
        videoInfo.setThumbnail(BitmapFactory.decodeByteArray(intent.getByteArrayExtra("byteArray"), 0, intent.getByteArrayExtra("byteArray").length));
        if (uploadQueue == null)
            uploadQueue = new ArrayList<>();
        uploadQueue.add(videoInfo);
    }

    /**
     * Called from onProgress with max 100: a progress of 42.7 arrives as 42 and is shown as "42"
     * and "100". Id 101 matches startForeground, so the existing notification is updated in place.
     */
    public final void updateProgress(int progress, int max) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns quietly until showUploadNotification has created the notification and its view.
        if (notificationManager == null || notificationView == null || notification == null) return;
        notificationView.setProgressBar(R.id.progress_bar, max, progress, false);
        notificationView.setTextViewText(R.id.txt_progress, progress + "");
        notificationView.setTextViewText(R.id.txt_max, max + "");
        notificationManager.notify(101, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public final void updateQueueCounter() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null || notificationView == null || notification == null) return;
        // Evaluation runs left to right, so 1 + currentIndex is added as integers before the
        // string is joined: currentIndex 0 with two entries gives "1/2".
        notificationView.setTextViewText(R.id.txt_count, 1 + currentIndex + "/" + uploadQueue.size());
        notificationManager.notify(101, notification);
    }

    /**
     * The result of delete is ignored and any exception is swallowed, so a missing file has no
     * effect.
     */
    public void deleteLocalFile(String filePath) {
        if (filePath == null) return;
        try {
            new File(filePath).delete();
        } catch (Exception e) {
        }
    }

    // Drops the draft entry that belongs to the video currently being uploaded.
    public final void removeCurrentDraft() {
        // Drafts are kept as one JSON list under "draft_videos_list"; an empty or absent value
        // leaves nothing to remove.
        String json = AppPrefs.prefs.getString("draft_videos_list", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type typeOfT = new TypeToken<List<DraftVideo>>() {
            }.getType();
            ArrayList<DraftVideo> list = gson.fromJson(json, typeOfT);
            if (list != null && !list.isEmpty()) {
                int index = -1;
                // Compares the draft path kept in userId with each draft's sourceVideoPath and
                // videoPath, ignoring case. Only the first match is removed.
                for (int i = 0; i < list.size(); i++) {
                    String path = uploadQueue.get(currentIndex).getUserId();
                    if (list.get(i).sourceVideoPath.equalsIgnoreCase(path) || list.get(i).videoPath.equalsIgnoreCase(path)) {
                        index = i;
                        break;
                    }
                }
                // The list is written back only when a match was removed; apply saves it
                // asynchronously.
                if (index != -1) {
                    list.remove(index);
                    AppPrefs.prefs.edit().putString("draft_videos_list", gson.toJson(list)).apply();
                }
            }
        }
    }

    /**
     * Builds the progress notification: a collapsed view with a message and an expanded view with
     * a title, the count, the thumbnail and a 0 of 100 bar. The expanded view and the notification
     * are kept in fields so later progress and count updates can edit them.
     */
    public final void showUploadNotification(Bitmap thumb) {
        Intent notificationIntent = new Intent(this, MainMenuActivity.class);
        // Tapping the notification opens MainMenuActivity; the flags argument is 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        RemoteViews notificationViewSmall = new RemoteViews(getPackageName(), R.layout.notification_upload_small);
        notificationViewSmall.setTextViewText(R.id.txt_message, "Uploading Video");
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_upload_progress);
        notificationView.setTextViewText(com.aliyun.svideo.crop.R.id.txt_title, "Uploading Video");
        notificationView.setTextViewText(R.id.txt_count, 1 + currentIndex + "/" + uploadQueue.size());
        notificationView.setImageViewBitmap(R.id.img_thumb, thumb);

        notificationView.setProgressBar(R.id.progress_bar, 100, 0, false);
        notificationView.setTextViewText(R.id.txt_progress, 0 + "");
        notificationView.setTextViewText(R.id.txt_max, 100 + "");
        // From API 26 a channel must exist before posting. Its id comes from a string resource and
        // is shared with showReviewNotification, so both notifications post to the same channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Default";
            String description = "Default";
            String CHANNEL_ID = getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId);
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
            // setOnlyAlertOnce keeps the frequent progress re-posts from sounding or vibrating
            // each time.
            Notification.Builder notificationBuilder = new Notification.Builder(this, getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(notificationViewSmall)
                    .setCustomBigContentView(notificationView)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
            notification = notificationBuilder.build();

        } else {


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(notificationViewSmall)
                    .setCustomBigContentView(notificationView)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
            } else {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.app_icon);
            }
            notification = notificationBuilder.build();

        }
        // Sound and vibration are added to the defaults before the first post; thanks to
        // setOnlyAlertOnce they play only then.
        notification.defaults = (notification.defaults |= Notification.DEFAULT_SOUND);
        notification.defaults = (notification.defaults |= Notification.DEFAULT_VIBRATE);
        // Id 101 is the same id that updateProgress and updateQueueCounter re-post under.
        startForeground(101, notification);
    }

    /**
     * The local notificationView and notification shadow the fields, so the progress notification
     * is left untouched. Id 102 keeps this notification separate from the progress one, and each
     * completed upload re-posts it.
     */
    public final void showReviewNotification(Bitmap thumb) {
        Intent notificationIntent = new Intent(this, Splash_A.class);
        // The intent opens Splash_A in a fresh task and carries deeplink extras that name the
        // review screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("click_type", "deeplink");
        notificationIntent.putExtra("click_value", "video_in_review");
        // Request code 1001 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        RemoteViews notificationViewSmall = new RemoteViews(getPackageName(), R.layout.notification_upload_small);
        notificationViewSmall.setTextViewText(R.id.txt_message, "Your Video has been sent for review.");
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_upload_done);
        notificationView.setTextViewText(com.aliyun.svideo.crop.R.id.txt_title, "Your Video has been sent for review.");
        notificationView.setTextViewText(R.id.txt_message, "The review shouldn't take too long. Please be patient.");
        notificationView.setImageViewBitmap(R.id.img_thumb, thumb);
        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notification_InReview";
            String description = "Notification_InReview";
            String CHANNEL_ID = getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId);
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(notificationViewSmall)
                    .setCustomBigContentView(notificationView)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
            notification = notificationBuilder.build();

        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(notificationViewSmall)
                    .setCustomBigContentView(notificationView)
                    .setContentIntent(pendingIntent);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
            } else {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.app_icon);
            }
            notification = notificationBuilder.build();
        }
        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = (notification.defaults |= Notification.DEFAULT_SOUND);
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(102, notification);
    }

    /**
     * doInBackground only configures and starts the uploader and returns null. The outcome is
     * handled in the StringCallback, and progress in the ProgressCallback.
     */
    public class UploadTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... voids) {
            uploader = new VideoUploader(Upload_Service.this, new StringCallback() {
                @Override
                public void accept(String string) {
                    String sound_id = AppPrefs.cachedValue;
                    // An empty reply counts as a failure: the success steps and the review
                    // notification are skipped, but the queue still advances below.
                    if (!TextUtils.isEmpty(string)) {
                        Gson gson = new Gson();
                        VideoResponse videoResponse = null;
                        try {
                            videoResponse = gson.fromJson(string, VideoResponse.class);
                        } catch (JsonSyntaxException e) {
                            // A reply that is not JSON, such as an error page, is a failed upload.
                            e.printStackTrace();
                        }
                        // Success requires a parsed reply whose code equals "200" ignoring case.
                        // The first item in messages must then exist, because its fields are
                        // copied into the static AppPrefs fields.
                        if (videoResponse != null && videoResponse.code.equalsIgnoreCase("200")) {
                            ArrayList<VideoItem> mResponse = new ArrayList<VideoItem>();
                            mResponse.addAll(videoResponse.messages);
                            AppPrefs.uploadSucceeded = true;
                            AppPrefs.uploadCompleted = true;
                            AppPrefs.videoUrl = mResponse.get(0).videoUrl;
                            AppPrefs.gifUrl = mResponse.get(0).gifUrl;
                            AppPrefs.imagePath = mResponse.get(0).thumbUrl;
                            AppPrefs.videoId = mResponse.get(0).videoId;
                            AppPrefs.videoTitle = mResponse.get(0).description;
                            AppPrefs.soundName = mResponse.get(0).soundName;

                            // The local file and its draft entry are removed only on success, both
                            // keyed by the path held in userId.
                            deleteLocalFile(uploadQueue.get(currentIndex).getUserId());
                            removeCurrentDraft();

                        }
                        // Shown for any non-empty reply, including one whose code is not "200".
                        showReviewNotification(uploadQueue.get(currentIndex).getThumbnail());
                    }
                    // When more entries remain, the index advances and a new task starts; with
                    // size 3 and index 1 the next task uploads entry 2 and the counter shows
                    // "3/3". Entries queued meanwhile are included because the size is read here.
                    if (currentIndex < uploadQueue.size() - 1) {
                        currentIndex++;
                        updateQueueCounter();
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Only the reply for the last entry decides the broadcasts; earlier
                        // failures send no error broadcast.
                        try {
                            if (!TextUtils.isEmpty(string)) {
                                // Parsed again with JSONObject, and here code must equal "200"
                                // exactly, while the check above ignores case.
                                JSONObject obj = new JSONObject(string);
                                if (obj.optString("code").equals("200")) {
                                    Upload_Service.this.sendBroadcast(new Intent("uploadVideo"));
                                    Upload_Service.this.sendBroadcast(new Intent("newVideo"));
                                } else {
                                    Toast.makeText(Upload_Service.this.getApplicationContext(), "Failed To upload", Toast.LENGTH_SHORT).show();
                                    Upload_Service.this.sendBroadcast(new Intent("uploadVideoError"));
                                }
                            } else {
                                Toast.makeText(Upload_Service.this.getApplicationContext(), "Failed To upload", Toast.LENGTH_SHORT).show();
                                Upload_Service.this.sendBroadcast(new Intent("uploadVideoError"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Upload_Service.this.getApplicationContext(), "Failed To upload", Toast.LENGTH_SHORT).show();
                            Upload_Service.this.sendBroadcast(new Intent("uploadVideoError"));
                        }
                        // The service stops only after the last queued entry has replied.
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void onProgress(float v) {
                    // Listeners receive the raw float percentage and a one-based count such as
                    // "2/3".
                    Upload_Service.this.sendBroadcast(new Intent("progressValue").putExtra("progressValue", v).putExtra("video_count", 1 + currentIndex + "/" + uploadQueue.size()));
                    // The cast truncates the float, so 99.9 is shown as 99.
                    updateProgress((int) v, 100);
                }
            });
            // fb_id, sound_id and duet_id come from static AppPrefs state at the time each task
            // starts, not from the queued entry.
            uploader.addField("fb_id", AppPrefs.fbId);
            uploader.addField("sound_id", AppPrefs.soundId);
            // duet_id is sent only when it is non-empty and not the literal text "null".
            if (!TextUtils.isEmpty(AppPrefs.duetId) && !AppPrefs.duetId.equals("null"))
                uploader.addField("duet_id", AppPrefs.duetId);
            uploader.addField("description", uploadQueue.get(currentIndex).getDescription());
            uploader.addField("privacy_type", uploadQueue.get(currentIndex).getCoverUrl());
            uploader.addField("allow_comments", uploadQueue.get(currentIndex).getVideoUrl());
            uploader.addField("allow_duet", uploadQueue.get(currentIndex).getCategory());
            uploader.addField("allow_download", uploadQueue.get(currentIndex).getAuthor());
            uploader.addField("interest", uploadQueue.get(currentIndex).getDuration());
            // The file part is read from the path held in title and sent under a random code plus
            // ".mp4".
            uploader.addFile("uploaded_file", uploadQueue.get(currentIndex).getTitle(), VideoApiHelper.generateRandomCode() + ".mp4");
            uploader.start();
            return null;
        }
    }
}
