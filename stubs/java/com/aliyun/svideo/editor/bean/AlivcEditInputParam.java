// Stand-in for the Aliyun short-video SDK's editor input parameters, which are not served.
package com.aliyun.svideo.editor.bean;

import com.aliyun.svideo.media.MediaInfo;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.io.Serializable;
import java.util.ArrayList;

public class AlivcEditInputParam implements Serializable {
    public int frameRate;
    public int gop;
    public int ratio;
    public int resolutionMode;
    public int crf;
    public float scaleRate;
    public VideoQuality videoQuality;
    public VideoCodecs videoCodec;
    public VideoDisplayMode scaleMode;
    public boolean hasTailAnimation;
    public boolean canReplaceMusic;
    public boolean hasWaterMark;
    public ArrayList<MediaInfo> mediaInfos = new ArrayList<>();

    public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    public static class Builder {
        private final AlivcEditInputParam param = new AlivcEditInputParam();

        public Builder setFrameRate(int frameRate) {
            param.frameRate = frameRate;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setRatio(int ratio) {
            param.ratio = ratio;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public Builder setCrf(int crf) {
            param.crf = crf;
            return this;
        }

        public Builder setScaleRate(float scaleRate) {
            param.scaleRate = scaleRate;
            return this;
        }

        public Builder setScaleMode(VideoDisplayMode scaleMode) {
            param.scaleMode = scaleMode;
            return this;
        }

        public Builder setHasTailAnimation(boolean hasTailAnimation) {
            param.hasTailAnimation = hasTailAnimation;
            return this;
        }

        public Builder setCanReplaceMusic(boolean canReplaceMusic) {
            param.canReplaceMusic = canReplaceMusic;
            return this;
        }

        public Builder setHasWaterMark(boolean hasWaterMark) {
            param.hasWaterMark = hasWaterMark;
            return this;
        }

        public Builder addMediaInfos(ArrayList<MediaInfo> mediaInfos) {
            param.mediaInfos.addAll(mediaInfos);
            return this;
        }

        public AlivcEditInputParam build() {
            return param;
        }
    }
}
