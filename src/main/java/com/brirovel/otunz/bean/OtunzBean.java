/*
 * Holds background and text colors, input text, font, credit settings and Facebook login data. It
 * moves this state between components through a Parcel or a shallow clone. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because a Parcel carries
 * values without field names.
 */
package com.brirovel.otunz.bean;

import android.os.Parcel;
import android.os.Parcelable;

import junit.framework.Assert;

public class OtunzBean implements Parcelable, Cloneable {

    /**
     * Numeric codes for the credit kinds: 1 for icon, 2 for text and 3 for Facebook profile.
     */
    public static int CREDIT_TYPE_ICON = 1;
    public static int CREDIT_TYPE_TEXT = 2;
    public static int CREDIT_TYPE_FB_PROFILE = 3;

    public int backgroundColor;
    public String inputText;
    public int textColor;
    public String font;


    public String profileName;
    public int creditType;
    public int creditIcon;
    public String creditText;
    public int creditWithFBProfilePic;
    public String creditProfileUrl;
    public String creditProfileUrl200;

    public boolean isLoginFacebook = false;
    public boolean isFontColorSet = false;
    public String facebookToken;

    public OtunzBean() {

    }


    /**
     * Reads in exactly the order writeToParcel writes, with profileName after creditIcon rather
     * than in declaration order, so any field change must be made on both sides.
     */
    public OtunzBean(Parcel in) {
        backgroundColor = in.readInt();
        inputText = in.readString();
        textColor = in.readInt();
        font = in.readString();

        creditType = in.readInt();
        creditIcon = in.readInt();
        profileName = in.readString();
        creditText = in.readString();
        creditProfileUrl = in.readString();
        creditProfileUrl200 = in.readString();
        creditWithFBProfilePic = in.readInt();
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isLoginFacebook = in.readByte() != 0;
        isFontColorSet = in.readByte() != 0;
        facebookToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(backgroundColor);
        dest.writeString(inputText);
        dest.writeInt(textColor);
        dest.writeString(font);

        dest.writeInt(creditType);
        dest.writeInt(creditIcon);
        dest.writeString(profileName);
        dest.writeString(creditText);
        dest.writeString(creditProfileUrl);
        dest.writeString(creditProfileUrl200);
        dest.writeInt(creditWithFBProfilePic);
        dest.writeByte((byte) (isLoginFacebook ? 1 : 0));
        dest.writeByte((byte) (isFontColorSet ? 1 : 0));
        dest.writeString(facebookToken);
    }

    /**
     * Uses the raw Creator type, so createFromParcel returns Object; Parcel finds this field by
     * the name CREATOR.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source)
        {
            return new OtunzBean(source);
        }

        @Override
        public Object[] newArray(int size)
        {
            Assert.fail();
            return null;
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field as it is, so the clone shares the same String instances,
        // which are immutable.
        return super.clone();
    }
}
