// Stand-in for the Aliyun short-video SDK's MediaInfo, which is not served.
package com.aliyun.svideo.media;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    public int id;
    public String title;
    public String filePath;
    public String mimeType;
    public int duration;
    public String fileUri;
    public String thumbnailPath;
    public String thumbnailUri;
}
