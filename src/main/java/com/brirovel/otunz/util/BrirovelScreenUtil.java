package com.brirovel.otunz.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BrirovelScreenUtil {

    public static void hideKeyBoard(Context context, EditText editText) {
        if (context == null || editText == null)
            return;
        // The context must be an Activity, or the cast throws. A null context or field returns
        // early without doing anything.
        InputMethodManager imm = (InputMethodManager) ((Activity) context)
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Also sets the window's soft input mode to always hidden, so the keyboard stays down when the
     * window regains focus.
     */
    public static void hideKeyBoard(Context context) {
        if (context != null) {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = ((Activity) context).getCurrentFocus();
            // With no focused view, only the soft input mode change applies.
            if (v != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }
}
