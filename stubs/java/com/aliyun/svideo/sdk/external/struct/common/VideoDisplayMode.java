// Stand-in for the Aliyun short-video SDK's VideoDisplayMode, which is not served.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    SCALE, FILL
}
