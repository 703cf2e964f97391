/*
 * Turns a UTC "yyyy-MM-dd HH:mm:ss" string into display text. The result is a relative phrase when
 * the instant falls on today, and otherwise a date with a 24-hour time.
 */
package com.brirovel.otunz.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    public static String formatTime(String rawTime) {
        String retTime = rawTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Input is read as UTC, but the output is formatted in the device's zone, so 08:30 UTC
        // shows as 10:30 on a UTC+2 device.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try {
            date = dateFormat.parse(rawTime);
            System.out.println(date);
        } catch (ParseException e) {
            // Unparseable input is returned unchanged.
            return rawTime;
        }

        long timestamp = date.getTime();
        if(DateUtils.isToday(timestamp)) {
            retTime = DateUtils.getRelativeTimeSpanString(timestamp).toString();
        }
        else {
            retTime = "" + DateFormat.format("yyyy-MM-dd kk:mm", date.getTime());
        }

        return retTime;
    }
}
