// Stand-in for the Aliyun short-video SDK's RenderingMode, which is not served.
package com.aliyun.svideo.recorder.bean;

public enum RenderingMode {
    FaceUnity, Race
}
