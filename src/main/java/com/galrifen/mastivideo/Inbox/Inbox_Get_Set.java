/*
 * Data holder for one inbox conversation. Its fields are public strings, and setId is the only
 * setter because id is the one value not read from stored data.
 */
package com.galrifen.mastivideo.Inbox;

/**
 * One conversation as stored under Inbox/<user id>/<partner id>: the partner's name and picture,
 * the last message, its date (AppPrefs.dateFormat) and status ("0" unread, "1" read). The id is
 * not stored; the reader sets it from the database key, which is the partner's id.
 */
public class Inbox_Get_Set {
    public String id, name, msg, date, pic, status;

    public Inbox_Get_Set() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }

    public String getPic() {
        return pic;
    }

    public String getStatus() {
        return status;
    }
}
