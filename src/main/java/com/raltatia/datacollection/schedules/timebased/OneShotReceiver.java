package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

import app.routine.RoutineManager;
import app.sdk.helpers.AppContextHolder;
import core.collection.sdk.schedules.DialogHost;
import core.collection.sdk.schedules.TimeBasedTrigger;
import n.c.a.q.schedule.AlarmStore;

/**
 * Fires ONE_SHOT for the routine named in EXTRAS_ROUTINE_NAME when its alarm goes off. All one-shot
 * alarms share request code 2020, so cancelling one cancels the one alarm there is.
 */
public class OneShotReceiver extends BroadcastReceiver implements DialogHost, TimeBasedTrigger {

    private static final OneShotReceiver INSTANCE = new OneShotReceiver();

    public static OneShotReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    /** The alarm is cleared; an intent naming a routine also runs it. */
    public void handleIntent(Intent intent) {
        cancelAlarm(intent);
        String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        if (routineName != null) {
            handleExpiredAlarm(routineName);
        }
    }

    public void cancelAlarm(Intent intent) {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(AppContextHolder.appContext, 2020, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** Scheduled while the stored alarm time is still ahead. */
    public boolean isScheduled(String routineName) {
        return AlarmStore.getInstance().getLastCreateTime(routineName) > System.currentTimeMillis();
    }

    public void handleExpiredAlarm(String routineName) {
        RoutineManager.SingletonHolder.INSTANCE.performTasksForEvent2(ScheduleManager.Event.ONE_SHOT, routineName);
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }
}
