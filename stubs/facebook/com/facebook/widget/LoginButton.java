// Stand-in for the Facebook SDK's LoginButton: sign-in service, not rebuilt; a plain Button showing
// "Log in"/"Log out". A click signs in the configured account (see Session) as a new active session
// when none is open, or closes the open one; either way the registered callbacks hear it.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private final List<String> mReadPermissions = new ArrayList<>();
    private Fragment mFragment;

    private final Session.StatusCallback mTextUpdater = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateText();
        }
    };

    public LoginButton(Context context) {
        super(context);
        updateText();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
    }

    /** The stand-in signs in without a login screen; the fragment is only kept as the host. */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions.clear();
        if (permissions != null) {
            mReadPermissions.addAll(permissions);
        }
    }

    @Override
    public boolean performClick() {
        Session active = Session.getActiveSession();
        if (active != null && active.isOpened()) {
            active.closeAndClearTokenInformation();
        } else {
            Session session = new Session(getContext());
            Session.setActiveSession(session);
            session.openForConfiguredAccount();
        }
        updateText();
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Session.registerListener(mTextUpdater);
        updateText();
    }

    @Override
    protected void onDetachedFromWindow() {
        Session.unregisterListener(mTextUpdater);
        super.onDetachedFromWindow();
    }

    private void updateText() {
        Session active = Session.getActiveSession();
        setText(active != null && active.isOpened() ? "Log out" : "Log in");
    }
}
