package com.valsanex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The midnight alarm HomeFragment books when today's earnings reach the daily limit: a new day
 * starts, so today's earnings go back to 0 and the Start button is no longer locked.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This resets only when isTimeChanged is 1. Clearing the flag in the same edit makes a
        // repeated alarm keep today's earnings. fdate gets today's date in the default time zone.
        if (prefs.getInt("isTimeChanged", 0) == 1) {
            prefs.edit().putInt("isTimeChanged", 0)
                    .putString("todayEarn", "0.0")
                    .putString("fdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .apply();
        }
    }
}
