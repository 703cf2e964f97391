/*
 * Holds only a status and a description, each defaulting to an empty string.
 */
package com.brirovel.otunz.bean;

public class OtunzDeleteComment {
    public String status = "";
    public String description = "";
}
