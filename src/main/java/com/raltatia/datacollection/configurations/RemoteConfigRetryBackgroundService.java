package com.raltatia.datacollection.configurations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.routine.StartupTask;

/**
 * Tries the config download again after delayHrs hours, started by an alarm (before API 26); a new
 * config re-applies the collection state (StartupTask).
 */
public class RemoteConfigRetryBackgroundService extends Service {

    public static void scheduleRetry(Context context, int delayHrs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent intent = PendingIntent.getService(context, 0,
                    new Intent(context, RemoteConfigRetryBackgroundService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayHrs * 3600000L, intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new StartupTask(getApplicationContext()) {
            @Override
            public void onComplete() {
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
