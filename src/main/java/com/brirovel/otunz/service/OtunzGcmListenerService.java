/*
 * Receives push messages and posts one system notification for comment or like messages when the
 * matching user setting allows it. Posting also sets the FLAG_START_NOTIFICATION_KEY preference,
 * which FeedActivity.onResume reads and clears to open the notification screen.
 */
package com.brirovel.otunz.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.activity.FeedActivity;
import com.brirovel.otunz.util.SharePreferenceUtils;

public class OtunzGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String feed_id = data.getString("feed_id");
        String message = data.getString("message");
        String type = data.getString("type");
        // Both settings default to true, so notifications are shown until the user turns a type
        // off.
        boolean notification_comment = SharePreferenceUtils.getBooleanValue(this,
                "notification_comment",true);
        boolean notification_like = SharePreferenceUtils.getBooleanValue(this,
                "notification_like",true);
        Log.d(TAG, "Comment : " + notification_comment);
        Log.d(TAG, "Like : " + notification_like);
        // Any other type, or a missing one, is ignored; calling equals on the literal keeps a null
        // type from throwing.
        if(("comment".equals(type) && notification_comment) || ("like".equals(type) && notification_like)){
            sendNotification(feed_id, message);

        }
    }

    private void sendNotification(String feed_id, String message) {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.putExtra(FeedActivity.FLAG_START_NOTIFICATION_KEY,true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_otunz_notification)
                .setContentTitle("OTUNZ")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The flag is set when the notification is posted, not when it is tapped, so
        // FeedActivity's next onResume acts on it either way.
        SharePreferenceUtils.setPreferencesValue(getApplicationContext(),
                FeedActivity.FLAG_START_NOTIFICATION_KEY,true);

        // Id 0 replaces any earlier notification from here, and it is the id FeedActivity cancels.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
