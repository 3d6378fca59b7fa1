package lib.sdk.collection.routines.scheduling;

import android.app.job.JobScheduler;
import android.content.Context;

import app.sdk.helpers.AppContextHolder;

/**
 * When the pending jobs can't be compared (their extras fail to read), all of the app's jobs are
 * cancelled, so the routines that restart next schedule them afresh.
 */
public class JobSchedulingFallback {

    public static final JobSchedulingFallback INSTANCE = new JobSchedulingFallback();

    public void onSchedulingFailed() {
        JobScheduler jobScheduler = (JobScheduler) AppContextHolder.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancelAll();
        }
    }
}
