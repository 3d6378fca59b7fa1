package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Runs the named routine once, after initialDelay ms.
 */
public class OneShotTrigger extends RoutineTrigger {

    public final String routineName;
    public final long initialDelay;

    public OneShotTrigger(String routineName, long initialDelay) {
        super(ScheduleManager.Event.ONE_SHOT.name());
        this.routineName = routineName;
        this.initialDelay = initialDelay;
    }
}
