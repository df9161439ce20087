package app.profile;

/**
 * Receives the video counts of the profile pages, one callback per page.
 */
public interface ActionListener {
    void onPrivateVideoCount(int count);
    void onVideoCount(int count);
    void onDraftCount(int count);
    void onLikedVideoCount(int count);
}
