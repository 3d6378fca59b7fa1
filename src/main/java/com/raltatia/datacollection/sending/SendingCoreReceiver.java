/*
 * Broadcast receiver that, when its alarm fires, uploads pending measurements on a background
 * thread and then sets the is_first_core_reading_sent preference. scheduleSend arms that alarm.
 */
package com.raltatia.datacollection.sending;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.schedule.receivers.BaseReceiver;
import app.upload.SendExecutor;
import app.sdk.helpers.AppContextHolder;

public class SendingCoreReceiver extends BaseReceiver {

    @Override
    public void onSendStart() {
    }

    @Override
    public void onSendStop() {
    }

    public static void scheduleSend(Context context, long delayMS) {
        // A fixed request code with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call,
        // so a new schedule replaces the pending alarm instead of adding another one.
        int dateAsRequestCode = 20_19_10_09;
        Intent intent = new Intent(context, SendingCoreReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(
                context, dateAsRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                // Type 0 is RTC_WAKEUP, so the trigger is wall-clock time and the alarm may wake
                // the device. A SecurityException is dropped, which leaves no alarm set.
                alarmManager.set(0, System.currentTimeMillis() + delayMS, pIntent);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // The send does blocking network work, so it runs on AsyncTask's executor rather than on
        // the receiver's thread. The flag is written only after sendMeasurements returns.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SendExecutor.sendMeasurements();
                SharedPreferences prefs = AppContextHolder.appContext.getSharedPreferences("oscontribution", 0);
                prefs.edit().putBoolean("is_first_core_reading_sent", true).apply();
            }
        });
    }

    @Override
    public String getLogTag() {
        return SendingCoreReceiver.class.getSimpleName();
    }

}
