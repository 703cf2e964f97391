/*
 * Lets a comment list report which row's menu chose edit or delete, identified by row position.
 */
package com.brirovel.otunz.ui.callback;

public interface OnCommentActionCallBack {
    public void onMenuCommentEdit(int position);
    public void onMenuCommentDelete(int position);
}
