package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.routine.RoutineManager;
import app.schedule.PeriodicTrigger;
import app.sdk.helpers.AppContextHolder;
import core.collection.sdk.schedules.DialogHost;
import core.collection.sdk.schedules.TimeBasedTrigger;
import n.c.a.q.schedule.AlarmStore;

/**
 * Fires PERIODIC for the routine named in EXTRAS_ROUTINE_NAME. Periods of a minute or more come
 * from a repeating alarm, shorter ones from a Timer (or PeriodicJobService's loop).
 */
public class PeriodicReceiver extends BroadcastReceiver implements DialogHost, TimeBasedTrigger {

    /** The Timers of the short-period routines, by routine name. */
    public static final Map<String, Timer> timers = new HashMap<>();

    public static final class SingletonHolder {
        public static final PeriodicReceiver instance = new PeriodicReceiver();
    }

    public static PeriodicReceiver getInstance() {
        return SingletonHolder.instance;
    }

    /** The routine's alarm intent; one per routine name, told apart by the intent's data. */
    public static PendingIntent getPendingIntent(String routineName) {
        Intent intent = new Intent(AppContextHolder.appContext, PeriodicReceiver.class)
                .setAction(routineName)
                .putExtra("EXTRAS_ROUTINE_NAME", routineName);
        return PendingIntent.getBroadcast(AppContextHolder.appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        RoutineManager.SingletonHolder.INSTANCE.performTasksForEvent2(ScheduleManager.Event.PERIODIC, routineName);
    }

    /** Stops every way the routine may be running: alarm, timer and job. */
    public void cancel(String routineName) {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getPendingIntent(routineName));
        }
        cancelTimer(routineName);
        cancelJob(new PeriodicTrigger(routineName, 0L, 0L));
    }

    public void cancelTimer(String routineName) {
        synchronized (timers) {
            Timer timer = timers.remove(routineName);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    public void cancelJob(PeriodicTrigger trigger) {
        if (Build.VERSION.SDK_INT >= 26) {
            JobScheduler jobScheduler = AppContextHolder.appContext.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.cancel(PeriodicJobService.jobId(trigger.routineName));
            }
        }
    }

    /** Cancels the repeating alarms of the routines stored in the alarm store. */
    public void scheduleAlarms(AlarmStore store, List<String> routineNames) {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        for (String routineName : routineNames) {
            alarmManager.cancel(getPendingIntent(routineName));
        }
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }
}
