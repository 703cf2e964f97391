/*
 * Holds only a status string and an unread_count that starts at zero.
 */
package com.brirovel.otunz.bean;

public class OtunzNotificationCount {
    public String status = "";
    public int unread_count = 0;
}
