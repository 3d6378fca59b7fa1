package app.schedule;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * When a routine runs: the events it waits for before it runs.
 */
public class Schedule implements Serializable {

    public final List<ScheduleManager.Event> events = new ArrayList<>();
}
