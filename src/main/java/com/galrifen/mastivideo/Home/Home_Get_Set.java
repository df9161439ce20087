/*
 * Serializable holder for one feed video with its uploader, sound and duet details, so a whole
 * item can travel in an intent or bundle extra. Every field is public and kept as a string, counts
 * and yes/no settings included, so callers parse them themselves.
 */
package com.galrifen.mastivideo.Home;

import java.io.Serializable;

public class Home_Get_Set implements Serializable {

    public String video_id;
    public String video_url;
    public String video_description;
    public String view_count;
    public String video_comment_count;
    public String created_date;
    public String profile_pic;
    public String fullname;
    public String username;
    public String first_name;
    public String last_name;
    public String gender;
    public String title;
    public String body;
    public String thum;
    public String gif;
    public String liked;
    public String bio;
    public String follow;
    public String follow_status_button;
    public String like_count;
    public String total_following;
    public String total_fans;
    public String total_heart;
    public String verified;
    public String fb_id;
    public String privacy_type;
    public String allow_comments;
    public String allow_duet;
    public String allow_download;
    public String sound_id;
    public String sound_name;
    public String sound_url_mp3;
    public String sound_pic;
    public String sound_desc;
    public String sound_url_acc;
    public String duet_id;
    public String duet_username;
    public String sound_section;
    /**
     * The only non-string field, a selection flag that starts false.
     */
    public boolean isSelect;

}
