/*
 * Plain data holder for one find-friends user. It is Serializable so it can travel inside a
 * Bundle. Every field is a public String that nothing here checks.
 */
package app.friends;

import java.io.Serializable;

/**
 * One user of the find-friends pages. Serializable, because each page gets it as the "user_data"
 * argument. name is the text the friend search matches against.
 */
public class UserData implements Serializable {

    public String fbId;
    public String username;
    public String verified;
    public String firstName;
    public String lastName;
    public String gender;
    public String bio;
    public String profilePic;
    public String follow;
    public String followStatusButton;
    public String name;

}
