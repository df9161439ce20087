// Stand-in for the Aliyun short-video SDK's duet (mix) recorder screen, which is not served: it says so and closes.
package com.aliyun.svideo.recorder.activity;

import android.content.Context;
import android.content.Intent;

import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

public class AlivcSvideoMixRecordActivity extends AlivcSvideoRecordActivity {

    /**
     * These extras are never read, unlike the SDK's duet recorder, which records beside the given
     * video.
     */
    public static void startMixRecord(Context context, AliyunSnapVideoParam param, String videoPath,
                                      RenderingMode renderingMode, boolean isForceQuality) {
        open(context, new Intent(context, AlivcSvideoMixRecordActivity.class).putExtra("param", param)
                .putExtra("video_path", videoPath).putExtra("rendering_mode", renderingMode)
                .putExtra("force_quality", isForceQuality));
    }

    @Override
    protected String standInText() {
        return "Duet recorder stand-in: the recording SDK is not available.";
    }
}
