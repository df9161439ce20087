// Stand-in for the Aliyun short-video SDK's editor screen, which is not served: it says so and closes.
package com.aliyun.svideo.editor.editor;

import android.content.Context;
import android.content.Intent;

import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;

public class EditorActivity extends AlivcSvideoRecordActivity {

    /**
     * The param is never read, unlike the SDK's editor, which edits its media.
     */
    public static void startEdit(Context context, AlivcEditInputParam param) {
        open(context, new Intent(context, EditorActivity.class).putExtra("param", param));
    }

    @Override
    protected String standInText() {
        return "Video editor stand-in: the editing SDK is not available.";
    }
}
