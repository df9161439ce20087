/*
 * Public fields with no behaviour; replies nest as further Comment objects in subComments, so the
 * whole tree travels in one Intent extra.
 */
package app.comments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment or reply as VideoApiHelper parses it from p=showVideoComments / p=postComment.
 * Serializable because Comment_A receives it as an Intent extra. Every value is kept as the
 * server's string; liked is "1" or "0" and likeCount holds an integer.
 */
public class Comment implements Serializable {
    public String fbId;
    public String firstName;
    public String lastName;
    public String profilePic;
    public String commentId;
    public String videoId;
    public String commentText;
    public String created;
    public String likeCount;
    public String liked;
    public ArrayList<Comment> subComments;
}
