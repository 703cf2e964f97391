/*
 * Holds status and description strings plus one comment item in data, which starts null.
 */
package com.brirovel.otunz.bean;

public class OtunzAddComment {
    public String status = "";
    public String description = "";
    public OtunzCommentItem data;
}
