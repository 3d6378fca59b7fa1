package n.c.a.q.schedule;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

/**
 * Keeps nothing and ignores its argument. WakeLoopTask only tests it against null.
 */
public class PeriodicJobBinding implements JobHandle {
   public PeriodicJobBinding(PeriodicJobService service) {
   }
}
