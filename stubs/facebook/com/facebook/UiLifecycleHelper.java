// Stand-in for the Facebook SDK's UiLifecycleHelper: sign-in service, not rebuilt; it registers
// the screen's StatusCallback so that opening or closing a session calls it (synchronously, on the
// caller's thread, i.e. the main thread for LoginButton clicks) until onDestroy.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private final Session.StatusCallback mForwarder = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // A screen already torn down no longer hears sign-in changes.
            if (mActivity != null && mActivity.isDestroyed()) {
                Session.unregisterListener(this);
                return;
            }
            if (mCallback != null) {
                mCallback.call(session, state, exception);
            }
        }
    };

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Session.registerListener(mForwarder);
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.registerListener(mForwarder);
    }

    public void onResume() {
        Session.registerListener(mForwarder);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in signs in without a login screen, so no result ever comes back to finish.
    }

    public void onSaveInstanceState(Bundle outState) {
        // The session lives in memory only; nothing to save.
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        Session.unregisterListener(mForwarder);
    }
}
