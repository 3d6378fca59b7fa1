package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

/**
 * Runs the routine delay ms after its event, then every period ms; the events it waits for are
 * the schedule's events.
 */
public class IntervalSchedule extends Schedule {

    /** Set to the routine's name when the routine is built. */
    public String name;
    public final ScheduleManager.Event event;
    public final long delay;
    public final long period;
    public final List<ScheduleManager.Event> eventsToWaitFor = events;

    public IntervalSchedule(ScheduleManager.Event event, long delay, long period) {
        this.event = event;
        this.delay = delay;
        this.period = period;
    }
}
