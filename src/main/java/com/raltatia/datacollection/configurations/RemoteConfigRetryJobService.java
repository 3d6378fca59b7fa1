package com.raltatia.datacollection.configurations;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.config.RemoteConfigRetryCallback;
import app.routine.StartupTask;
import app.sdk.helpers.SdkHelpers;

/**
 * Tries the config download again after delayHrs hours, once a network is up (API 26+); a new
 * config re-applies the collection state (StartupTask).
 */
@SuppressLint("NewApi")
public class RemoteConfigRetryJobService extends JobService {

    public static void scheduleRetry(Context context, int delayHrs) {
        Bundle extras = new Bundle();
        extras.putString("EXTRAS_JOB", "remote_config_retry");
        JobInfo job = new JobInfo.Builder("remote_config_retry".hashCode(),
                new ComponentName(context, RemoteConfigRetryJobService.class))
                .setMinimumLatency(delayHrs * 3600000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setTransientExtras(extras)
                .build();
        SdkHelpers.scheduleJobIfNotDuplicate(job, context.getSystemService(JobScheduler.class),
                new RemoteConfigRetryCallback());
    }

    /** A retry is already pending when both jobs are config retries. */
    public static boolean shouldRetry(Bundle bundle, Bundle otherBundle) {
        return "remote_config_retry".equals(bundle.getString("EXTRAS_JOB"))
                && "remote_config_retry".equals(otherBundle.getString("EXTRAS_JOB"));
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new StartupTask(getApplicationContext()) {
            @Override
            public void onComplete() {
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
