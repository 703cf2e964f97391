package com.brirovel.otunz.util;

import android.os.Build;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {

    /**
     * JSON sent with an upload, e.g. {"model":"Pixel 5","os_version":"11","country":"TH"}.
     * The server takes the post's country from "country", the default locale's region code.
     */
    public static String getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("country", Locale.getDefault().getCountry());
        return new Gson().toJson(info);
    }
}
