package lib.sdk.collection.routines;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

import app.routine.Routine;

/**
 * One action for the routine service (buildBundle writes it as extras): the action's name, and the
 * routine, event, routine names and SDK run speed it needs; a sdkMethod of -10 means none.
 */
public class RoutineMessage {

    public final String actionName;
    public final Routine routine;
    public final ScheduleManager.Event event;
    public final List<String> routineNames;
    public final int sdkMethod;

    public RoutineMessage(String actionName, Routine routine, ScheduleManager.Event event, List<String> routineNames, int sdkMethod) {
        this.actionName = actionName;
        this.routine = routine;
        this.event = event;
        this.routineNames = routineNames;
        this.sdkMethod = sdkMethod;
    }
}
