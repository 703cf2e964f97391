/*
 * Pairs a token with an isSent flag that starts false.
 */
package com.brirovel.otunz.bean;

public class PushNotification {
    public String token;
    public boolean isSent = false;
}
