/*
 * Holds a status and a description, each starting as an empty string.
 */
package com.brirovel.otunz.bean;

public class OtunzRegisterPush {
    public String status = "";
    public String description = "";
}
