/*
 * Plain holder for one sound, with every field a public string filled in by the caller.
 * VideoSound_A sets fav to "1" once the server has added the sound to favourites.
 */
package com.galrifen.mastivideo.SoundLists;

import java.io.Serializable;

/**
 * One sound as the sound lists and the sound screen use it. Serializable, because it travels to
 * VideoSound_A as the "data" extra. acc_path is the playable audio URL.
 */
public class Sounds_GetSet implements Serializable {

    public String id;
    public String acc_path;
    public String sound_name;
    public String description;
    public String section;
    public String thum;
    public String date_created;
    public String fav;

}
