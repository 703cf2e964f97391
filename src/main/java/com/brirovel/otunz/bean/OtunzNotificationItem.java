/*
 * Holds one notification's fields as strings that all start empty. They cover the sender and
 * receiver ids and first names, the feed id, type, two message texts, status, time and two image
 * urls.
 */
package com.brirovel.otunz.bean;

public class OtunzNotificationItem {
    public String id = "";
    public String from_facebook_icon = "";
    public String form_facebook_first_name = "";
    public String otunz_feed_id = "";
    public String from_facebook_id = "";
    public String to_facebook_id = "";
    public String type = "";
    public String message = "";
    public String status = "";
    public String created_utc = "";
    public String to_facebook_first_name = "";
    public String format_message = "";
    public String url = "";
    public String url_thumbnail = "";
}
