package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Runs the routine once, delay ms after its event.
 */
public class OneShotRoutine extends IntervalSchedule {

    public OneShotRoutine(ScheduleManager.Event event, long delay) {
        super(event, delay, 0L);
    }
}
