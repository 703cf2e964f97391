/*
 * Stores values in two places. Objects are written as Gson JSON into the private "MyPrefs" file,
 * while primitive values go to the app's default shared preferences. The readers fall back to
 * fixed defaults when a key is missing.
 */
package com.brirovel.otunz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SharePreferenceUtils {
    public static final String MyPREFERENCES = "MyPrefs";

    public static SharedPreferences getSharePreference(Context con) {
        // Returns null if getSharedPreferences throws, for example when the context is null.
        SharedPreferences preferences = null;
        try {
            preferences = con.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        return preferences;
    }

    public static <T> void setPersistenceObject(String tag, T obj, Context con) {
        // With serializeNulls, null fields are written as explicit JSON nulls instead of being
        // omitted.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonStr = gson.toJson(obj);
        // commit() writes synchronously before the method returns.
        SharePreferenceUtils.getSharePreference(con).edit().putString(tag, jsonStr).commit();
    }

    public static <T> T getPersistenceObject(String tag, Class<T> c, Context con) {
        Gson gson = new Gson();
        T ret = null;
        String jsonStr;

        try {
            jsonStr =
                    SharePreferenceUtils.getSharePreference(con).getString(tag, null);
            // A missing key yields a fresh instance from the class's no-arg constructor. If that
            // constructor throws or is inaccessible, the exception is caught and null is returned.
            if (jsonStr == null) {
                return c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        // Parsing runs outside the try, so a Gson parse exception for malformed stored JSON
        // reaches the caller.
        ret = gson.fromJson(jsonStr, c);
        return ret;
    }

    public static <T> void setPreferencesValue(Context con, String tag, T value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = prefs.edit();

        // Only Boolean, Integer, String, Long and Float values are stored. Any other type, or
        // null, writes nothing, yet the commit still runs.
        if (value instanceof Boolean) {
            editor.putBoolean(tag, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(tag, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(tag, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(tag, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(tag, (Float) value);
        }

        editor.commit();

    }

    public static boolean getBooleanValue(Context con, String tag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key reads as false.
        return prefs.getBoolean(tag, false);

    }

    public static boolean getBooleanValue(Context con, String tag, boolean default_value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        return prefs.getBoolean(tag, default_value);

    }

    public static String getStringValue(Context con, String tag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key reads as "".
        return prefs.getString(tag, "");

    }

    public static int getIntValue(Context con, String tag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key reads as -1, so a stored -1 cannot be told apart from an absent value.
        return prefs.getInt(tag, -1);
    }

    public static boolean isKeyExist(Context con, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // Checks only the default preferences, not the "MyPrefs" file used for objects.
        return prefs.contains(key);
    }
}
