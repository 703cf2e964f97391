/*
 * Holds one comment's fields under snake_case names; every string starts empty and is_owner starts
 * false.
 */
package com.brirovel.otunz.bean;

public class OtunzCommentItem {
    public String comment_id = "";
    public String message = "";
    public String facebook_id = "";
    public String first_name = "";
    public String last_name = "";
    public String created = "";
    public String created_utc = "";
    public boolean is_owner;
}
