/*
 * Job-scheduler path for the same upload that the alarm receiver does. scheduleJob queues a job
 * that needs any network connection and waits at least delayMS, and onStartJob hands the work to
 * BackgroundSendTask. That task runs the send, sets the is_first_core_reading_sent preference, and
 * then reports the job finished back on the main thread.
 */
package com.raltatia.datacollection.sending;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.upload.NoOpBundleMatcher;
import app.upload.SendExecutor;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.SdkHelpers;

public class SendingCoreService extends JobService {

    public static class BackgroundSendTask extends AsyncTask<JobParameters, Void, JobParameters> {

        /**
         * Weak, so the running task does not keep the service alive. If the service has been
         * collected, jobFinished is skipped.
         */
        public WeakReference<JobService> serviceRef;

        public BackgroundSendTask(SendingCoreService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public JobParameters doInBackground(JobParameters... jobParams) {
            JobParameters result = jobParams[0];

            SendExecutor.sendMeasurements();

            SharedPreferences prefs = AppContextHolder.appContext.getSharedPreferences("oscontribution", 0);
            prefs.edit().putBoolean("is_first_core_reading_sent", true).apply();

            return result;
        }

        @Override
        public void onPostExecute(JobParameters jobParameters) {
            super.onPostExecute(jobParameters);

            JobService sendingService = serviceRef.get();
            if (sendingService != null) {
                // Passing false asks the scheduler not to retry this job.
                sendingService.jobFinished(jobParameters, false);
            }
        }
    }

    public static void scheduleJob(Context context, long delayMS) {
        ComponentName componentName = new ComponentName(context, SendingCoreService.class);
        // A fixed job id, so every call targets the same job slot.
        int id = -1930356100;
        JobInfo jobInfo = new JobInfo.Builder(id, componentName)
                .setMinimumLatency(delayMS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        AppContextHolder.checkNotNullWithMessage(jobScheduler, "Required value was null.");
        SdkHelpers.scheduleJobIfNotDuplicate(jobInfo, jobScheduler, new NoOpBundleMatcher());
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        new BackgroundSendTask(this).execute(jobParams);
        // Returning true tells JobScheduler that the work continues on another thread, so the job
        // stays active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // Returning false means a job that the system stops is not rescheduled.
        return false;
    }

}
