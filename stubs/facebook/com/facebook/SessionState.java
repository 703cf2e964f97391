// Stand-in for the Facebook SDK's SessionState: sign-in service, not rebuilt; only the states the
// stand-in Session passes through, and the two checks the app makes on them.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
