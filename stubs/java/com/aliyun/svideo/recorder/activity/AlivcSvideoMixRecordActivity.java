// Stand-in for the Aliyun short-video SDK's duet (mix) recorder screen, which is not served: it says so and closes.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

public class AlivcSvideoMixRecordActivity extends Activity {

    public static void startMixRecord(Context context, AliyunSnapVideoParam param, String videoPath,
                                      RenderingMode renderingMode, boolean isForceQuality) {
        Intent intent = new Intent(context, AlivcSvideoMixRecordActivity.class);
        intent.putExtra("param", param);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("rendering_mode", renderingMode);
        intent.putExtra("force_quality", isForceQuality);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Duet recorder stand-in: the recording SDK is not available.");
        setContentView(text);
        text.postDelayed(this::finish, 2000);
    }
}
