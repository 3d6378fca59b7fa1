package n.c.a.q.schedule;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

import lib.sdk.collection.jobs.BundleComparator;

/**
 * Retry callback that treats two bundles as matching when PeriodicJobService.bundlesMatch does.
 */
@SuppressLint("NewApi")
public class PeriodicJobChecker implements BundleComparator {
   @Override
   public boolean areEqual(Bundle bundle, Bundle otherBundle) {
      return PeriodicJobService.bundlesMatch(bundle, otherBundle);
   }
}
