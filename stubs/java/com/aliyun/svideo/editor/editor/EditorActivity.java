// Stand-in for the Aliyun short-video SDK's editor screen, which is not served: it says so and closes.
package com.aliyun.svideo.editor.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.svideo.editor.bean.AlivcEditInputParam;

public class EditorActivity extends Activity {

    public static void startEdit(Context context, AlivcEditInputParam param) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("param", param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Video editor stand-in: the editing SDK is not available.");
        setContentView(text);
        text.postDelayed(this::finish, 2000);
    }
}
