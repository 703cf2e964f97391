/*
 * A button that passes each click to one registered listener and switches between normal, sending
 * and done looks through setCurrentState. The done look posts a delayed reset to normal on the
 * view's own queue. Every state change first cancels any pending reset, so an older timer cannot
 * undo a newer state.
 */
package com.brirovel.otunz.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Send button of the comment box. States: 0 normal, 1 sending (disabled), 2 done (shows a tick,
 * then turns normal again).
 */
public class SendCommentButton extends Button {

    private static final int STATE_SENDING = 1;
    private static final int STATE_DONE = 2;
    /**
     * Milliseconds the tick stays before mResetState restores the normal text.
     */
    private static final long DONE_DURATION = 1000;

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }

    private OnSendClickListener mOnSendClickListener;
    private CharSequence mNormalText;

    /**
     * Only the done state posts this, with postDelayed, and removeCallbacks at the start of each
     * setCurrentState cancels it.
     */
    private Runnable mResetState = new Runnable() {
        @Override
        public void run() {
            setCurrentState(0);
        }
    };

    public SendCommentButton(Context context) {
        super(context);
        init();
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The text from the layout is the normal state's text.
        mNormalText = TextUtils.isEmpty(getText()) ? "Send" : getText();
        setText(mNormalText);
        // A click with no listener set does nothing; a listener set later is still used, because
        // the field is read at click time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSendClickListener != null) {
                    mOnSendClickListener.onSendClickListener(v);
                }
            }
        });
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        mOnSendClickListener = onSendClickListener;
    }

    public void setCurrentState(int state) {
        removeCallbacks(mResetState);
        if (state == STATE_SENDING) {
            setEnabled(false);
            setText("...");
        } else if (state == STATE_DONE) {
            setEnabled(true);
            setText("\u2713");
            postDelayed(mResetState, DONE_DURATION);
        } else {
            setEnabled(true);
            setText(mNormalText);
        }
    }
}
