package app.interrupt;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event that interrupts a routine, and the events that resume it.
 */
public class Interrupter implements Serializable {

    public final ScheduleManager.Event event;
    public final List<ScheduleManager.Event> resumeEvents = new ArrayList<>();

    public Interrupter(ScheduleManager.Event event) {
        this.event = event;
    }

    /** The routine is resumed by the event's complement, if it has one. */
    public static Interrupter forEvent(ScheduleManager.Event event) {
        Interrupter interrupter = new Interrupter(event);
        if (event.hasComplement()) {
            interrupter.resumeEvents.add(event.getComplement());
        }
        return interrupter;
    }
}
