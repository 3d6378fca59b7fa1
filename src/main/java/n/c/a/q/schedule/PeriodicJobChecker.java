package n.c.a.q.schedule;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

import app.retry.RetryCallback;

/**
 * Retry callback that treats two bundles as matching when PeriodicJobService.bundlesMatch does.
 */
@SuppressLint("NewApi")
public class PeriodicJobChecker implements RetryCallback {
   @Override
   public boolean accept(Bundle bundle, Bundle otherBundle) {
      return PeriodicJobService.bundlesMatch(bundle, otherBundle);
   }
}
