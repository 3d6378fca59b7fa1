package app.routine;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

/**
 * What the routine service asks of the routine engine (RoutineManager).
 */
public interface RoutineScheduler2 {

    void removeRoutines(List<String> routineNames);

    void cancelJob(int alarmId);

    void clearAllRoutines();

    void performTasksForEvent2(ScheduleManager.Event event, String routineName);

    void removeRoutine(String routineName);

    void cancelAllJobs();

    void registerOrUpdateRoutine2(Routine routine);

    void resetScheduling();
}
