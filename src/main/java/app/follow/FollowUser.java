/*
 * Plain data holder for one row of a follower or following list. Its public fields are set
 * directly, canFollow starts out true, and follow keeps the server's string value.
 */
package app.follow;

/**
 * One row of a follower or following list. follow is the server's follow state, "1" when the
 * signed-in user follows this user. canFollow is cleared on other users' lists, where no follow
 * actions are offered.
 */
public class FollowUser {

    public String fbId;
    public String firstName;
    public String lastName;
    public String bio;
    public String username;
    public String profilePic;
    public String follow;
    public String followStatusButton;
    public boolean canFollow = true;

}
