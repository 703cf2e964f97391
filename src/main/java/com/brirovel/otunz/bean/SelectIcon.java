/*
 * Holds a resource id, a Facebook url and a type, and defines two type codes, 112 and 222.
 */
package com.brirovel.otunz.bean;

public class SelectIcon {
    public static final int TYPE_FACEBOOK = 112;
    public static final int TYPE_DRAWABLE = 222;

    public int resId;
    public int type;
    public String facebookUrl;
}
