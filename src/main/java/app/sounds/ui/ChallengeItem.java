/*
 * Holds one search result, filled by VideoListFragment.parseResults and read when opening a
 * profile.
 */
package app.sounds.ui;

/**
 * One user found by the search. fbId opens the profile; videoCount is shown as the user's number
 * of videos.
 */
public class ChallengeItem {

    public String fbId;
    public String imageUrl;
    public String firstName;
    public String lastName;
    public String videoCount;

}
