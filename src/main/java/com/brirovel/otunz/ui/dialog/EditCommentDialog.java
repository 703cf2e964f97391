/*
 * Shows a dialog without a title for editing one comment. It prefills the text from its arguments.
 * When the send button is clicked, it passes the comment id and the edited text to the registered
 * OnEditCommentCallback and then closes.
 */
package com.brirovel.otunz.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.callback.OnEditCommentCallback;
import com.brirovel.otunz.ui.view.SendCommentButton;

public class EditCommentDialog extends DialogFragment implements SendCommentButton.OnSendClickListener {

    private EditText mEditText;
    private SendCommentButton mBtnSend;
    private String mCommentId;
    private OnEditCommentCallback mOnEditCommentCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_comment, container);
        mEditText = (EditText) v.findViewById(R.id.comment_text);
        mBtnSend = (SendCommentButton) v.findViewById(R.id.comment_btn_send);

        // Arguments must be set before the dialog is shown and must carry the comment_id and
        // message keys; without a bundle the getString calls below fail.
        Bundle bundle = getArguments();
        String message = bundle.getString("message");
        mCommentId = bundle.getString("comment_id");

        mEditText.setText(message);
        // The title feature is removed while the view is still being created, before the dialog
        // shows its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mBtnSend.setOnSendClickListener(this);
        return v;
    }



    @Override
    public void onSendClickListener(View v) {
        Log.d("Test","click");
        String message = mEditText.getText().toString();
        // With no callback registered the edit is dropped, but the dialog still closes.
        if(mOnEditCommentCallback != null){
            mOnEditCommentCallback.onEditComment(mCommentId, message);
        }
        dismiss();
    }

    public void setOnEditCommentCallback(OnEditCommentCallback mOnEditCommentCallback) {
        this.mOnEditCommentCallback = mOnEditCommentCallback;
    }
}
