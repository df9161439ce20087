/*
 * Mutable data holder for one song, filled field by field by the loaders and read through its
 * public fields or the few accessors.
 */
package com.aliyun.svideo.base.http;

/**
 * One song. url is where an online song is fetched from; path is the local file, set once the
 * song is on the device. duration is in milliseconds.
 */
public class MusicFileBean {
    public String id;
    public String title;
    public String artist;
    public String image;
    public String url;
    public String path;
    public int duration;

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
