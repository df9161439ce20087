/*
 * Builds and posts Android notifications that, when tapped, relaunch the app at Splash_A with
 * extras telling it what to open. There are two paths: prepareAndShow stores the video data and
 * icon in fields and then calls showVideoNotification, which reads those fields to fill collapsed
 * and expanded custom layouts; showPushNotification sets the channel fields and hands its
 * arguments to showNotification for a standard notification. Both entry points derive channelName
 * and channelId before showing anything, and both show methods rely on those fields. Each
 * notification takes a random id from randomNotificationId and uses it as both its notify id and
 * its PendingIntent request code.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.appnext.R;
import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.galrifen.mastivideo.Splash_A;

import engine.app.server.v2.DataHubConstant;

import java.util.Random;

/**
 * Holds per-call state in public fields, so each entry point overwrites what the previous call
 * left behind.
 */
public class NotificationHelper {
    public Context context;
    public RemoteViews collapsedView, expandedView;
    public String pushId, channelId, channelName;
    public Bitmap iconBitmap;
    /**
     * Read only by showVideoNotification; it and its title, body and sound_name strings must be
     * non-null before that method runs.
     */
    public Home_Get_Set videoData;
    public float sizeFactor = 70;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * The fields are assigned first because showVideoNotification takes no parameters and reads
     * everything from them.
     */
    public void prepareAndShow(Home_Get_Set videoData, String pushId, Bitmap iconBitmap) {
        this.pushId = pushId;
        channelName = new DataHubConstant(context).notificationChannelName();
        // For a channel name of "Videos", the channel id becomes "Videos Push Notification".
        channelId = channelName + " Push Notification";
        this.videoData = videoData;
        this.iconBitmap = iconBitmap;
        showVideoNotification();

    }

    /**
     * iconBitmap is both stored in the field and passed on as the profile_pic argument of
     * showNotification.
     */
    public void showPushNotification(String senderId, String title, String body, String receiverId, String actionType, String dataObject, String videoId, String pushId, Bitmap iconBitmap) {
        this.pushId = pushId;
        channelName = new DataHubConstant(context).notificationChannelName();
        channelId = channelName + " Push Notification";
        this.iconBitmap = iconBitmap;
        showNotification(senderId, title, body, iconBitmap, receiverId, actionType, videoId, dataObject);

    }

    /**
     * Posts a standard notification on channel channelId, so channelName and channelId must
     * already be set, as showPushNotification does.
     */
    public void showNotification(String senderId, String title, String body, Bitmap profile_pic, String receiverId, String actionType, String videoId, String dataObject) {
        int notificationId = randomNotificationId();
        Intent launchIntent ;
        launchIntent = new Intent(context, Splash_A.class);
        // NEW_TASK allows starting an activity from a non-activity context, and CLEAR_TASK
        // restarts the app's task at the splash screen.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes the id along so the launched screen knows which notification opened it.
        launchIntent.putExtra("PARAM_FROM_NOTI_ID", notificationId);

        // actionType must be non-null. "comment" opens the video's comments, and any other value
        // is treated as a deep link.
        if (actionType.equalsIgnoreCase("comment")) {

            launchIntent.putExtra("video_id", videoId);
            launchIntent.putExtra("PARAM_FROM_NOTI", true);
            launchIntent.putExtra("OPEN_COMMENT_ON_WATCH_VIDEO", true);
            launchIntent.putExtra("PARAM_FROM_NOTI_CANCEL", false);
        } else {
            // In the deep-link branch the action type becomes the click value; for example,
            // actionType "follow" yields click_value "follow" with the sender id under
            // FALLOW_USERID.
            launchIntent.putExtra("data", dataObject);
            launchIntent.putExtra("click_type", "deeplink");
            launchIntent.putExtra("click_value", actionType);
            launchIntent.putExtra("FALLOW_USERID", senderId);
        }


        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate; FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one that already exists with the same values
        // has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }


        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.title, body);
        contentView.setImageViewBitmap(R.id.image, profile_pic);
        if (actionType.equalsIgnoreCase("follow")) {
            contentView.setViewVisibility(R.id.play_icon,View.GONE);
        }

        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);

        if (profile_pic != null) {
            b.setLargeIcon(profile_pic);
        }

        // API 28 and above use the status-bar icon; older versions use app_icon.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            b.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
        } else {
            b.setSmallIcon(R.drawable.app_icon);
        }
        // A value of 2 is the maximum priority, which governs how the notification is shown on
        // devices below API 26, where channels do not apply.
        b.setPriority(2);
        b.setContentTitle(title);
        b.setContentText(body);
        b.setSound(ringtoneUri);
        b.setContentIntent(pIntent);
        Notification n = b.build();
        // These flags are set on the built object: auto-cancel removes the notification when
        // tapped, and default vibration is added.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        mNotificationManager.notify(notificationId, n);
    }


    public final void showVideoNotification() {

        int notificationId = randomNotificationId();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null || context == null) return;

        Intent launchIntent = new Intent(context, Splash_A.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping opens the video by id in the same way as a "comment" push, but without the
        // comment flag.
        launchIntent.putExtra("video_id", videoData.video_id);
        launchIntent.putExtra("PARAM_FROM_NOTI", true);
        launchIntent.putExtra("PARAM_FROM_NOTI_ID", notificationId);
        launchIntent.putExtra("PARAM_FROM_NOTI_CANCEL", false);

        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);


// Using RemoteViews to bind custom layouts into Notification

        collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout);
        // The literal string "null" counts as absent, just like an empty title; for example, a
        // title of "null" hides the title view.
        if (!videoData.title.equals("null") && !videoData.title.isEmpty()) {
            collapsedView.setTextViewText(R.id.title,
                    "" + videoData.title);
        } else {
            collapsedView.setViewVisibility(R.id.title, View.GONE);
        }
        expandedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout_expanded);
        if (!videoData.title.equals("null") && !videoData.title.isEmpty()) {
            expandedView.setTextViewText(com.facebook.R.id.title,
                    "" + videoData.title);
        } else {
            expandedView.setViewVisibility(com.facebook.R.id.title, View.GONE);
        }
        if (!videoData.body.equals("null") && !videoData.body.isEmpty()) {
            expandedView.setTextViewText(R.id.message,
                    "" + videoData.body);
        } else {
            expandedView.setViewVisibility(R.id.message, View.GONE);
        }


        if (!videoData.sound_name.equals("null") && !videoData.sound_name.isEmpty()) {
            expandedView.setTextViewText(R.id.txtSoundName,
                    "" + videoData.sound_name);
        } else {
            // An absent sound name hides the whole sound view, not only its text field.
            expandedView.setViewVisibility(R.id.sound, View.GONE);
        }
        expandedView.setTextViewText(com.aliyun.svideo.base.R.id.button2, "" + context.getResources().getString(com.aliyun.svideo.base.R.string.app_tag_line));
        // When iconBitmap is null, both layouts keep the image defined in their layout files.
        if (iconBitmap != null) {
            collapsedView.setImageViewBitmap(R.id.image, iconBitmap);
            expandedView.setImageViewBitmap(R.id.image, iconBitmap);
        }

        // The share button fires the same PendingIntent as the notification body, so it also opens
        // the video.
        expandedView.setOnClickPendingIntent(R.id.btnShare, pIntent);

        Notification notification;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel's id is the fcm_defaultSenderId string rather than channelId, so video
            // notifications post to a different channel than push notifications, and channelId
            // serves only as the channel's description.
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelId);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder notificationBuilder = new Notification.Builder(context,context.getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(context.getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(collapsedView)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setCustomBigContentView(expandedView);
            notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);

            notification = notificationBuilder.build();

        } else {
            // Below API 26 the compat builder ignores the channel id.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,context.getResources().getString(com.aliyun.svideo.base.R.string.fcm_defaultSenderId))
                    .setContentTitle(context.getString(com.aliyun.svideo.base.R.string.app_name))
                    .setSubText("Indian Short Videos Maker App")
                    .setCustomContentView(collapsedView)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setCustomBigContentView(expandedView);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.status_app_icon);
            } else {
                notificationBuilder.setSmallIcon(com.aliyun.svideo.base.R.drawable.app_icon);
            }
            notification = notificationBuilder.build();


        }
        // Default sound and vibration are added after building, on top of whatever the builder
        // set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationId, notification);

    }

    /**
     * A new Random is created on each call.
     */
    public final int randomNotificationId() {
        Random rn = new Random();
        // yields an id between 10 and 999
        int range = 1000 - 10;
        int randomNum = rn.nextInt(range) + 10;
        return randomNum;
    }
}
