/*
 * Plain data holder for one notification entry, filled by other code and read field by field.
 */
package app.notification;

/**
 * One row of the notifications tab: who did what (type is one of the NotificationType constants)
 * and when (date as yyyy-MM-dd hh:mm:ss).
 */
public class TrendingItem {
    public String userId;
    public String username;
    public String avatarUrl;
    public String type;
    public String date;
}
