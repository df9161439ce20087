/*
 * Holds the fixed video quality and codec that recorder and editor screens read, so every screen
 * encodes with the same settings.
 */
package app.core.feature.editor.config;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

/**
 * Encoder settings shared by every screen that starts the recorder or the editor.
 */
public class EditConstants {

    public static class QualityConfig {
        public static final VideoQuality videoQuality = VideoQuality.HD;
        public static final VideoCodecs videoCodec = VideoCodecs.H264_SOFT_FFMPEG;
    }
}
