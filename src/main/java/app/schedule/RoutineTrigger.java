package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

import core.collection.sdk.schedules.DialogHost;

/**
 * What starts a routine: the event, by name, whose monitor reports it.
 */
public class RoutineTrigger {

    public final DialogHost monitorable;

    public RoutineTrigger(String event) {
        this.monitorable = ScheduleManager.Event.valueOf(event);
    }
}
