/*
 * Holds one draft's data: its file path, creation time, duration, selection flag and optional
 * texts.
 */
package app.video.editor.draft;

public class DraftItem {
    public String filePath;
    public String createdTime;

    public long durationMillis;
    public boolean selected;
    public String title;
    public String subtitle;
    public String detail;
    public String label;

}
