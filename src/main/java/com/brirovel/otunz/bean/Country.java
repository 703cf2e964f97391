/*
 * Holds a country's name and code, with a selection flag that starts unchecked.
 */
package com.brirovel.otunz.bean;

public class Country {
    public String name;
    public String code;
    public boolean isCheck = false;
}
