/*
 * Receiver that turns an incoming push into a scheduled job for the trending notification job
 * service. onReceive stores the context and either the display fields or the video id and type in
 * instance fields, then scheduleJob copies those fields into the job extras, so the two must run
 * in that order on the same instance. Pushes without a type are ignored.
 */
package com.galrifen.mastivideo.Firebase_Notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.galrifen.mastivideo.Services.TrendingNotiJobService;

public class Notification_Push_Receiver extends BroadcastReceiver {
    /**
     * Working state filled by onReceive and read by scheduleJob; the title and body defaults are
     * overwritten with whatever the push holds, which can be null.
     */
    public String title = "UserName", body = "Description", iconUrl, senderId, receiverId, actionType, data, videoId, type;
    public Context context;

    public final void scheduleJob(String PUSH_TYPE_LIKE_COM_FALLOW) {

        System.out.println("Notification_Receive.Parse_data " + videoId + "  " + type);

        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, TrendingNotiJobService.class);
        JobInfo.Builder builder = null;
        PersistableBundle bundle = new PersistableBundle();
        // Trending pushes carry only the video id and type. Every other type carries the full
        // display payload.
        if (!PUSH_TYPE_LIKE_COM_FALLOW.equalsIgnoreCase("PUSH_TYPE_TRENDING")) {
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putString("image", iconUrl);
            bundle.putString("senderid", senderId);
            bundle.putString("receiverid", receiverId);
            bundle.putString("action_type", actionType);
            bundle.putString("dataObject", data);
            bundle.putString("PUSH_TYPE_LIKE_COM_FALLOW", PUSH_TYPE_LIKE_COM_FALLOW);
        } else {
            bundle.putString("video_id", videoId);
            bundle.putString("type", type);
            bundle.putString("PUSH_TYPE_LIKE_COM_FALLOW", PUSH_TYPE_LIKE_COM_FALLOW);
        }
        // The job id is fixed at 1, and scheduling a job with an id that is already pending
        // replaces it, so a newer push supersedes an older one that has not run yet. The job may
        // run after 1 ms, must run within 3 * 60 * 1000 = 180000 ms on any network, and is kept
        // across device reboots.
        builder = new JobInfo.Builder(1, componentName)
                .setRequiresCharging(false)
                .setMinimumLatency(1)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setOverrideDeadline(3 * 60 * 1000)
                .setPersisted(true)
                .setExtras(bundle);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && context != null) {

            this.context = context;
            Bundle bundle = intent.getExtras();
            String PUSH_TYPE_LIKE_COM_FALLOW = bundle.getString("PUSH_TYPE_LIKE_COM_FALLOW");

            if (PUSH_TYPE_LIKE_COM_FALLOW == null)
                return;
            if (!PUSH_TYPE_LIKE_COM_FALLOW.equalsIgnoreCase("PUSH_TYPE_TRENDING")) {

                title = bundle.getString("title");
                // Every @ is removed, so a title of "@user liked" becomes "user liked".
                if (title != null)
                    title = title.replaceAll("@", "");

                body = bundle.getString("body");
                // Read from the icon key but passed to the job under the image key.
                iconUrl = bundle.getString("icon");

                senderId = bundle.getString("senderid");
                receiverId = bundle.getString("receiverid");
                actionType = bundle.getString("action_type");
                data = bundle.getString("dataObject");

                scheduleJob(PUSH_TYPE_LIKE_COM_FALLOW);
            } else {
                videoId = bundle.getString("video_id");
                type = bundle.getString("type");
                scheduleJob(PUSH_TYPE_LIKE_COM_FALLOW);
            }
        }
    }

}
