// Stand-in for the Aliyun short-video SDK's recorder screen, which is not served: it says so and closes.
// The SDK's other screens (duet recorder, editor) are stand-ins built on this one.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

public class AlivcSvideoRecordActivity extends Activity {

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
        TextView text = new TextView(this);
        text.setText(standInText());
        setContentView(text);
        text.postDelayed(this::finish, 2000);
    }
}
