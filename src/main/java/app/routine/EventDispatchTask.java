/*
 * Runnable that asks the shared RoutineManager to run the time-based measurement for one event
 * under each routine name in the given list, in list order.
 */
package app.routine;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

public class EventDispatchTask implements Runnable {

    public final RoutineManager manager;
    public final List names;
    public final ScheduleManager.Event event;

    public EventDispatchTask(RoutineManager manager, List names, ScheduleManager.Event event) {
        this.manager = manager;
        this.names = names;
        this.event = event;
    }

    @Override
    public void run() {
        // names is a raw List cast to List<String>, so a non-String element throws
        // ClassCastException once reached, after the earlier names have already run.
        for (String name : (List<String>)names) {
            manager.runTimeBasedMeasurement2(event, name);
        }
    }
}
