package n.c.a.q.schedule;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

/**
 * Holds what onPostExecute needs: the service and tag for onTaskFinished, and the JobService and
 * parameters for jobFinished.
 */
public class JobState implements JobRef {
   public final PeriodicJobService service;
   public final String tag;
   public final JobService jobService;
   public final JobParameters params;
   
   public JobState(PeriodicJobService service, String tag, JobService jobService, JobParameters params) {
      this.service = service;
      this.tag = tag;
      this.jobService = jobService;
      this.params = params;
   }
}
