package com.brirovel.otunz.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

public class UriUtil {

    /**
     * android.resource://package/type/name of a resource, e.g. .../drawable/ic_launcher, or null
     * when the id is not a resource (such as 0 for no icon chosen).
     */
    public static Uri ResourceToUri(Context context, int resId) {
        Resources res = context.getResources();
        try {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + res.getResourcePackageName(resId) + "/"
                    + res.getResourceTypeName(resId) + "/"
                    + res.getResourceEntryName(resId));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
