/*
 * Holds status, description, a feed_count and an array of feed items that starts null.
 */
package com.brirovel.otunz.bean;

public class OtunzFeed {

    public String status = "";
    public String description = "";
    public int feed_count;
    public OtunzFeedItem[] data;

}
