package com.raltatia.datacollection.schedules.timebased;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.schedule.PeriodicTrigger;
import app.sdk.helpers.SdkHelpers;
import n.c.a.q.schedule.JobState;
import n.c.a.q.schedule.PeriodicJobBinding;
import n.c.a.q.schedule.PeriodicJobChecker;
import n.c.a.q.schedule.ScreenStateDispatcher;
import n.c.a.q.schedule.WakeLoopTask;

/**
 * Runs a routine whose period is under a minute (API 26+): the job runs a WakeLoopTask that fires
 * PERIODIC every interval while the screen is on.
 */
@SuppressLint("NewApi")
public class PeriodicJobService extends JobService {

    public static ScreenStateDispatcher dispatcher;
    public static final Map<String, WakeLoopTask> tasks = new HashMap<>();

    public static int jobId(String routineName) {
        return ("periodic_" + routineName).hashCode();
    }

    public static void schedule(Context context, PeriodicTrigger trigger) {
        Bundle extras = new Bundle();
        extras.putString("EXTRAS_ROUTINE_NAME", trigger.routineName);
        extras.putLong("EXTRAS_INTERVAL", trigger.interval);
        JobInfo job = new JobInfo.Builder(jobId(trigger.routineName), new ComponentName(context, PeriodicJobService.class))
                .setMinimumLatency(trigger.initialDelay)
                .setOverrideDeadline(trigger.initialDelay)
                .setTransientExtras(extras)
                .build();
        SdkHelpers.scheduleJobIfNotDuplicate(job, context.getSystemService(JobScheduler.class), new PeriodicJobChecker());
    }

    /** Two jobs are the same when they run the same routine. */
    public static boolean bundlesMatch(Bundle bundle, Bundle otherBundle) {
        String name = bundle.getString("EXTRAS_ROUTINE_NAME");
        return name != null && name.equals(otherBundle.getString("EXTRAS_ROUTINE_NAME"));
    }

    public static void onTaskFinished(PeriodicJobService service, String tag) {
        synchronized (tasks) {
            tasks.remove(tag);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String tag = params.getTransientExtras().getString("EXTRAS_ROUTINE_NAME");
        long interval = params.getTransientExtras().getLong("EXTRAS_INTERVAL");
        synchronized (PeriodicJobService.class) {
            if (dispatcher == null) {
                dispatcher = new ScreenStateDispatcher(getApplicationContext());
            }
        }
        WakeLoopTask task = new WakeLoopTask(dispatcher, interval, new JobState(this, tag, this, params),
                new PeriodicJobBinding(this));
        synchronized (tasks) {
            tasks.put(tag, task);
        }
        task.execute();
        return true;
    }

    /** The loop ends at its next round; a loop waiting for the screen is woken to end. */
    @Override
    public boolean onStopJob(JobParameters params) {
        WakeLoopTask task;
        synchronized (tasks) {
            task = tasks.remove(params.getTransientExtras().getString("EXTRAS_ROUTINE_NAME"));
        }
        if (task != null) {
            task.cancel(false);
            synchronized (task.lock) {
                task.lock.notifyAll();
            }
        }
        return false;
    }
}
