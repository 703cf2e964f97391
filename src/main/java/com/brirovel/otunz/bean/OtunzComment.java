/*
 * Holds status and description strings with an array of comment items; data starts null.
 */
package com.brirovel.otunz.bean;

public class OtunzComment {
    public String status = "";
    public String description = "";
    public OtunzCommentItem[] data;
}
