// Stand-in for Google Play services' GcmListenerService: push service, not rebuilt. The stand-in
// device delivers a push message by starting the app's subclass with an Intent whose extras are
// the message data plus "from" (the sender); onStartCommand hands them to onMessageReceived and
// stops the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    private static final String EXTRA_FROM = "from";

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle data = intent.getExtras();
                onMessageReceived(intent.getStringExtra(EXTRA_FROM), data != null ? data : new Bundle());
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
