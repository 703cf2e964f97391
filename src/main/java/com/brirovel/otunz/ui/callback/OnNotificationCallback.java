/*
 * Reports which notification row was tapped, by adapter position, as NotificationAdapter does.
 */
package com.brirovel.otunz.ui.callback;

public interface OnNotificationCallback {
    public void onClickNotification(int position);
}
