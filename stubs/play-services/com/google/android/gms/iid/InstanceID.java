// Stand-in for Google Play services' InstanceID: push service, not rebuilt. The stand-in device
// makes a push token once per install (random, UUID based) for each sender and scope, keeps it in
// the app's SharedPreferences, and hands the same token back on later calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "gms_instance_id_standin";

    private final Context mContext;

    private InstanceID(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                token = "gcmstub:" + UUID.randomUUID().toString().replace("-", "");
                if (!prefs.edit().putString(key, token).commit()) {
                    throw new IOException("could not store the token");
                }
            }
            return token;
        }
    }
}
