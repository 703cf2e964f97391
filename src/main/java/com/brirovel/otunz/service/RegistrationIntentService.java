package com.brirovel.otunz.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.PushNotification;
import com.brirovel.otunz.ui.fragment.FeedFragment;
import com.brirovel.otunz.util.SharePreferenceUtils;

import java.io.IOException;

/**
 * Gets the push token and stores it as unsent under FeedFragment.PREF_PUSH_TOKEN;
 * FeedFragment.sendPushToken registers it with the server once signed in.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "push token : " + token);
            if (TextUtils.isEmpty(token)) {
                return;
            }

            // A stored record of the same token is kept as is, so its sent state survives.
            PushNotification stored = SharePreferenceUtils.getPersistenceObject(FeedFragment.PREF_PUSH_TOKEN, PushNotification.class, this);
            if (stored == null || !token.equals(stored.token)) {
                PushNotification pn = new PushNotification();
                pn.token = token;
                pn.isSent = false;
                SharePreferenceUtils.setPersistenceObject(FeedFragment.PREF_PUSH_TOKEN, pn, this);
            }
        } catch (IOException e) {
            Log.d(TAG, "Failed to get the push token", e);
        }
    }
}
