/*
 * Builds and shows MaterialDialog instances. The loading variants add an indeterminate progress
 * indicator, cannot be cancelled, and use the same string for both title and content. The show,
 * dismiss and content helpers act only on a non-null dialog.
 */
package com.brirovel.otunz.util;

import android.app.Dialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brirovel.otunz.R;

public class DialogUtils {

    public static MaterialDialog.Builder  createDialog(Context context, String title, String content, boolean isCancellable) {
        return new MaterialDialog.Builder(context).title(title).content(content).cancelable(isCancellable);
    }

    /**
     * Returns nothing, so a caller that must later dismiss or update the dialog uses
     * createLoadingDialog with showDialog instead.
     */
    public static void  showLoadingDialog(Context context) {
        createDialog(context, context.getString(R.string.feed_downloading), context.getString(R.string.feed_downloading), false)
                .progress(true, 0).show();
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        // build() creates the dialog without showing it.
        return createDialog(context, context.getString(R.string.feed_downloading), context.getString(R.string.feed_downloading), false)
                .progress(true, 0).build();
    }

    public static void showDialog(Dialog dialog) {
        if(dialog != null) {
            dialog.show();
        }
    }


    public static void dismiss(Dialog dialog) {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Lets a loading dialog's text change while it stays on screen.
     */
    public static void setContent(MaterialDialog dialog, String content) {
        if(dialog != null) {
            dialog.setContent(content);
        }
    }
}
