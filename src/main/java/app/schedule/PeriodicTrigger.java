package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Runs the named routine every period ms, the first time after initialDelay ms.
 */
public class PeriodicTrigger extends RoutineTrigger {

    public final String routineName;
    public final long initialDelay;
    public final long interval;
    public final long period;

    public PeriodicTrigger(String routineName, long initialDelay, long period) {
        super(ScheduleManager.Event.PERIODIC.name());
        this.routineName = routineName;
        this.initialDelay = initialDelay;
        this.interval = period;
        this.period = period;
    }
}
