// Stand-in for the Aliyun short-video SDK's recorder input parameters, which are not served.
package com.aliyun.svideo.recorder.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.io.Serializable;

public class AlivcRecordInputParam implements Serializable {
    public int resolutionMode;
    public int ratioMode;
    public int maxDuration;
    public int minDuration;
    public int gop;
    public VideoQuality videoQuality;
    public VideoCodecs videoCodec;
    public RenderingMode renderingMode;

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            param.ratioMode = ratioMode;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            param.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            param.minDuration = minDuration;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public Builder setVideoRenderingMode(RenderingMode renderingMode) {
            param.renderingMode = renderingMode;
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
