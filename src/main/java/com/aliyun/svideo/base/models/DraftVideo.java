/*
 * Public string fields describing one draft video, with no logic or checks.
 */
package com.aliyun.svideo.base.models;

public class DraftVideo {
    public String videoPath;
    public String sourceVideoPath;
    public String soundName;
    public String description;
    public String username;
    public String createdTime;
}
