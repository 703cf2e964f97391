/*
 * Wraps the Facebook SDK's active Session for logout and login checks, and builds Graph API
 * profile-picture URLs.
 */
package com.brirovel.otunz.util;

import android.content.Context;

import com.facebook.Session;

public class FacebookUtils {
    static public void doFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            // With no active session, a new one is created, made active, and then closed with its
            // token information cleared.
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    static public String getFacebookProfileURL(String uid) {
        // The default size of 400 yields ".../<uid>/picture?type=large&height=400&width=400".
        return getFacebookProfileURL(uid, 400);
    }

    static public String getFacebookProfileURL(String uid, int dimen) {
        return "https://graph.facebook.com/" + uid
                + "/picture?type=large&height=" + dimen + "&width=" + dimen;
    }

    static public boolean isFacebookLoggedIn() {
        Session session = Session.getActiveSession();
        // Counts as logged in only if an active session exists, is open, and holds a non-empty
        // access token.
        return session != null && session.isClosed() == false && session.getAccessToken().equalsIgnoreCase("") != true;
    }

}
