// Stand-in for the RateThisApp library: a rate-me prompt written for this app. onStart records the
// install date once and counts launches in SharedPreferences; the prompt is due after
// LAUNCH_TIMES_THRESHOLD launches or INSTALL_DAYS_THRESHOLD days, unless the user opted out.
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Counts launches and records a first-start time in SharedPreferences via onStart, then shows the
 * rate prompt once launches reach 10 or 7 days have passed since that time, unless the user opted
 * out. "Rate now" and "No thanks" opt out for good, while "Later" or back restarts both counters.
 * Both thresholds are fixed constants in this stub, whereas the library lets the app set them
 * through a Config passed to init.
 */
public class RateThisApp {

    public static final int LAUNCH_TIMES_THRESHOLD = 10;
    public static final int INSTALL_DAYS_THRESHOLD = 7;

    private static final String PREFS = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private RateThisApp() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (!isDue(context)) {
            return false;
        }
        showRateDialog(context);
        return true;
    }

    private static boolean isDue(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        if (prefs.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES_THRESHOLD) {
            return true;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        return System.currentTimeMillis() - installDate >= INSTALL_DAYS_THRESHOLD * DAY_MILLIS;
    }

    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you like this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(context);
                        // Rated: do not ask again.
                        setOptOut(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetCounters(context);
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissed with back: same as "Later".
                        resetCounters(context);
                    }
                })
                .show();
    }

    private static void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("RateThisApp", "No app store to open", e);
        }
    }

    private static void resetCounters(Context context) {
        prefs(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }

    private static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }
}
