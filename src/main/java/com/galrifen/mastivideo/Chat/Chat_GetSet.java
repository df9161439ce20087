/*
 * Data holder for one chat message, with public fields and read-only getters; there are no
 * setters, so the fields are assigned directly.
 */
package com.galrifen.mastivideo.Chat;

/**
 * One chat message as stored under chat/<conversation id>/<chat_id> in the database. The no-arg
 * constructor and public fields let the database fill it. type is "text", "image", "gif", "audio"
 * or "delete"; pic_url holds the media URL, the GIF id, or "none" while no media is stored.
 * status "1" means the receiver has seen it, at time. timestamp is written with
 * AppPrefs.timestampFormat.
 */
public class Chat_GetSet {
    /**
     * All fields are strings, including status and the times, so checks such as status "1" are
     * string equality.
     */
    public String receiver_id, sender_id, chat_id, sender_name, text, pic_url, status, time, timestamp, type;

    public Chat_GetSet() {
    }

    public String getType() {
        return type;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getSender_name() {
        return sender_name;
    }
}
