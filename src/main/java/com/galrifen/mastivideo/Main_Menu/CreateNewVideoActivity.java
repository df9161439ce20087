/*
 * Screen with no layout of its own that shows a create-video dialog when it starts. Tapping create
 * makes the app and drafts folders, launches the recorder with fixed settings and finishes this
 * screen; tapping no thanks closes the task's screens that share this affinity.
 */
package com.galrifen.mastivideo.Main_Menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.customDialog.CreateVideoDialog;
import com.aliyun.svideo.base.utils.Functions;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;

import app.core.session.AppPrefs;
import app.core.feature.editor.config.EditConstants;

public class CreateNewVideoActivity extends Activity
{
    /**
     * Static entry that only forwards to the given activity's startCamera.
     */
    public static void startCreateFlow(CreateNewVideoActivity activity)
    {
        activity.startCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final CreateVideoDialog createVideoDialog = new CreateVideoDialog();
        createVideoDialog.showDialog(this);
        createVideoDialog.onCreateButtonClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startCreateFlow(CreateNewVideoActivity.this);
                // Finishing right after launching the recorder means leaving the recorder does not
                // come back to this dialog.
                CreateNewVideoActivity.this.finish();
            }
        });
        createVideoDialog.onNothanksClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finishAffinity closes this screen and every screen below it in the task with the
                // same affinity, not just this screen.
                CreateNewVideoActivity.this.finishAffinity();
            }
        });
    }

    public final void startCamera()
    {
        Functions.make_directry(AppPrefs.appDirectory);
        Functions.make_directry(Constants.SDCardConstants.getCacheDir(this) + "/Drafts/");
        openRecorder();
    }

    public final void openRecorder()
    {
        // Recording is held between 2 * 1000 = 2000 ms and 15 * 1000 = 15000 ms; quality and codec
        // come from shared editor config, while the resolution, ratio and GOP values are fixed
        // here.
        AlivcRecordInputParam recordInputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(15 * 1000)
                .setMinDuration(2 * 1000)
                .setVideoQuality(EditConstants.QualityConfig.videoQuality)
                .setGop(5)
                .setVideoCodec(EditConstants.QualityConfig.videoCodec)
                .setVideoRenderingMode(RenderingMode.Race)
                .build();
        AlivcSvideoRecordActivity.startRecord(this, recordInputParam);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
    }
}
