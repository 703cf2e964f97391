// Stand-in for the Facebook SDK's Session: sign-in service, not rebuilt; an in-memory session
// that signs in the account named by the system property otunz.facebook.user ("<id>:<name>",
// default "100001:Otunz Tester", read at each sign-in) and hands out the access token
// "fbstub:<id>:<url-encoded name>", which the stand-in API server decodes to know the user.
package com.facebook;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final String USER_PROPERTY = "otunz.facebook.user";
    public static final String DEFAULT_USER = "100001:Otunz Tester";
    static final String TOKEN_PREFIX = "fbstub:";

    private static Session sActiveSession;
    // Listeners hear every open and close (UiLifecycleHelper and LoginButton register here).
    private static final List<StatusCallback> sListeners = new CopyOnWriteArrayList<>();

    private SessionState mState = SessionState.CREATED;
    private String mUserId;
    private String mUserName;
    private String mAccessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /** Never null: empty while the session is not open. */
    public String getAccessToken() {
        return isOpened() && mAccessToken != null ? mAccessToken : "";
    }

    public void closeAndClearTokenInformation() {
        boolean wasOpened = isOpened();
        mState = SessionState.CLOSED;
        mAccessToken = null;
        mUserId = null;
        mUserName = null;
        // A session that was never opened closes quietly: nobody was signed in.
        if (wasOpened) {
            notifyListeners(this);
        }
    }

    /** Stand-in plumbing (LoginButton's click): signs in the account now set in USER_PROPERTY. */
    public void openForConfiguredAccount() {
        if (isOpened()) {
            return;
        }
        String account = System.getProperty(USER_PROPERTY);
        if (account == null || account.trim().isEmpty()) {
            account = DEFAULT_USER;
        }
        int colon = account.indexOf(':');
        String id = colon < 0 ? account.trim() : account.substring(0, colon).trim();
        String name = colon < 0 ? id : account.substring(colon + 1).trim();
        mUserId = id;
        mUserName = name;
        mAccessToken = TOKEN_PREFIX + id + ":" + encode(name);
        mState = SessionState.OPENED;
        notifyListeners(this);
    }

    String getUserId() {
        return mUserId;
    }

    String getUserName() {
        return mUserName;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in plumbing: hear every open/close of a session. */
    public static void registerListener(StatusCallback callback) {
        if (callback != null && !sListeners.contains(callback)) {
            sListeners.add(callback);
        }
    }

    public static void unregisterListener(StatusCallback callback) {
        sListeners.remove(callback);
    }

    /** Stand-in plumbing: forget every listener, as a fresh start of the app has no screens yet. */
    public static void clearListeners() {
        sListeners.clear();
    }

    private static void notifyListeners(Session session) {
        SessionState state = session.getState();
        for (StatusCallback callback : sListeners) {
            callback.call(session, state, null);
        }
    }
}
