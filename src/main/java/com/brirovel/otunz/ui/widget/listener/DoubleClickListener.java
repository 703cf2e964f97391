/*
 * Splits taps on a view into single and double clicks. Every click posts a delayed single-click
 * callback, and a click arriving within the wait window of the previous one fires the double click
 * at once and raises a shared flag that makes the pending single-click callbacks do nothing.
 */
package com.brirovel.otunz.ui.widget.listener;

import android.os.Handler;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    /**
     * Serves as both the double-click window and the single-click delay, in milliseconds: clicks
     * at 0 and 150 ms make a double click, while clicks at 0 and 250 ms make two singles.
     */
    private static final long WAITTIME=200;
    private long mLastTime = 0;
    private boolean cancelSingleEvent = false;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, not when it is posted, so a second
                // click within 200 ms suppresses the earlier single click as well.
                if (!cancelSingleEvent) {
                    onSingleClick(v);
                }
            }
        }, WAITTIME);

        if (clickTime-mLastTime < WAITTIME) {
            cancelSingleEvent = true;
            onDoubleClick(v);
        } else {
            // a new click sequence starts; its single click must not stay suppressed
            cancelSingleEvent = false;
        }
        mLastTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);
}
