/*
 * Holds the data of one video as public fields, each with a plain getter and setter that reads or
 * writes the field directly, with no checks or copying. Callers may therefore use either the field
 * or the accessor and see the same value.
 */
package app.data.model;

import android.graphics.Bitmap;

public class VideoInfo {
    public String videoUrl;
    public String author;
    public String category;
    public String description;
    public String userId;
    /**
     * Duration is kept as text, so any caller that needs a number must parse it itself.
     */
    public String duration;
    public String coverUrl;
    /**
     * The only field that is not a String; it holds an in-memory Bitmap rather than a reference to
     * an image.
     */
    public Bitmap thumbnail;
    public String title;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
