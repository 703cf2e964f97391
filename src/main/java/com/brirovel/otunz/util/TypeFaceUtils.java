package com.brirovel.otunz.util;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

public class TypeFaceUtils {

    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    /**
     * Sets a font from the assets, loading each file once. A font that cannot be loaded leaves
     * the view's font unchanged.
     */
    public static void setTypeface(TextView textView, String assetPath) {
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), assetPath);
            } catch (RuntimeException e) {
                Log.d("TypeFaceUtils", "cannot load font " + assetPath, e);
                return;
            }
            sTypefaces.put(assetPath, typeface);
        }
        textView.setTypeface(typeface);
    }
}
