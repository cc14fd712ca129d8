/*
 * Keeps a repeating cycle going. Each time this receiver fires, it arms a one-shot RTC_WAKEUP
 * alarm 20 minutes ahead aimed back at itself, then starts BgService, so the service is started
 * again about every 20 minutes.
 */
package com.valsanex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReciever extends BroadcastReceiver {

    public void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, MyReciever.class);
        // Same component, request code 0 and no flags each time, so the alarm set below replaces
        // any pending one instead of stacking.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // 20*60*1000 = 1,200,000 ms, i.e. 20 minutes of wall-clock time; set() fires once, which
        // is why onReceive re-arms it on every delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20*60*1000 , alarmSender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarm(context);
        Intent mainService = new Intent(context, BgService.class);
        context.startService(mainService);
    }
}
