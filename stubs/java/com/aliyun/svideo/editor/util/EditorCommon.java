// Stand-in for the Aliyun short-video SDK's EditorCommon, which is not served: media facts read with MediaMetadataRetriever.
package com.aliyun.svideo.editor.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.aliyun.svideo.media.MediaInfo;

import java.io.File;

public class EditorCommon {

    // Duration in ms; 0 when it cannot be read.
    public static long getfileduration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static MediaInfo getMediaInfoFromFilePath(Context context, String path) {
        File file = new File(path);
        MediaInfo info = new MediaInfo();
        info.filePath = path;
        info.title = file.getName();
        info.mimeType = "video/mp4";
        info.fileUri = Uri.fromFile(file).toString();
        info.duration = (int) getfileduration(context, Uri.fromFile(file));
        return info;
    }
}
