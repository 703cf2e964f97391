/*
 * Hands back an edited comment's id and new text, as EditCommentDialog does when its send button
 * is clicked.
 */
package com.brirovel.otunz.ui.callback;

public interface OnEditCommentCallback {
    public void onEditComment(String comment_id, String message);
}
