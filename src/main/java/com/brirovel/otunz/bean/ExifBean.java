/*
 * Pairs a name with a message, both starting as empty strings.
 */
package com.brirovel.otunz.bean;

public class ExifBean {
    public String name = "";
    public String message = "";
}
