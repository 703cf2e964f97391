/*
 * Holds a status, an unread_count starting at zero and an array of notification items.
 */
package com.brirovel.otunz.bean;

public class OtunzNotification {
    public String status = "";
    public int unread_count = 0;
    public OtunzNotificationItem[] data;
}
