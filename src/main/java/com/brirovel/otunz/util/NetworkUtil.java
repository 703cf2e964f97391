/*
 * Keeps a lazily created shared AsyncHttpClient and serializes parameter maps into query strings
 * with their keys in sorted order.
 */
package com.brirovel.otunz.util;

import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class NetworkUtil {
    /**
     * The field is public, so callers can read or replace the shared client directly.
     */
    public static AsyncHttpClient CLIENT = null;

    public static AsyncHttpClient getInstance() {
        if(CLIENT == null) {CLIENT = new AsyncHttpClient();}
        return CLIENT;
    }

    public static String serializeGetParams(Map<String, Object> param) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy orders keys by natural String order, so the output is deterministic:
        // {b=2, a="x y"} gives "a=x+y&b=2".
        for(Map.Entry<String, Object> entry : getSortedMap(param).entrySet()) {
            // A key with a null value is left out.
            if(entry.getValue() == null)
            {
                continue;
            }
            builder.append(URLEncoder.encode(entry.getKey()) +"="+URLEncoder.encode(entry.getValue().toString())+"&");
        }
        // Strips the trailing "&". An empty map, or one whose values are all null, gives "".
        int lastCharIndex = builder.length()-1;
        if(lastCharIndex >= 0 && builder.charAt(lastCharIndex)=='&'){
            builder.deleteCharAt(lastCharIndex);
        }
        return builder.toString();
    }


    private static Map<String, Object> getSortedMap(Map<String, Object> param) {
        return new TreeMap<String, Object>(param);
    }
}
