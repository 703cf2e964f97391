/*
 * Holds status and description with a data object carrying a comment id and message; data starts
 * null.
 */
package com.brirovel.otunz.bean;

public class OtunzEditComment {
    public String status = "";
    public String description = "";
    public OtunzEditCommentData data;

    public class OtunzEditCommentData {
        public String comment_id = "";
        public String message = "";
    }
}
