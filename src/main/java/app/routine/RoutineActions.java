package app.routine;

import android.content.Context;

import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Carries out the routine service's actions (handleRoutineAction) on the routine engine, the
 * lasting ones on the executor.
 */
public class RoutineActions {

    public final Executor executor;
    public final RoutineScheduler2 routines;

    public RoutineActions(Executor executor, RoutineScheduler2 routines) {
        this.executor = executor;
        this.routines = routines;
    }

    /** Hands the event to the engine on the executor; a null name means every routine of the event. */
    public void onEvent(final ScheduleManager.Event event, final String routineName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                routines.performTasksForEvent2(event, routineName);
            }
        });
    }

    /**
     * Collection on (mode above 0): fetch the daily config, which registers the routines when it is
     * new; collection off stops the routines at once. Stopping clears config_download_time, so the
     * next start downloads the config again.
     */
    public void startSdk(final int mode) {
        Installation.getInstance().setRunSpeed(mode);
        if (mode <= 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RoutineScheduler.SingletonHolder.instance.applyCollectionState(mode);
                }
            });
            return;
        }
        executor.execute(new StartupTask(app.sdk.helpers.AppContextHolder.appContext) {
            @Override
            public void onComplete() {
            }
        });
    }

    public static class AddRoutineTask implements Runnable {
        public final RoutineActions manager;
        public final Routine routine;

        public AddRoutineTask(RoutineActions manager, Context context, Routine routine) {
            this.manager = manager;
            this.routine = routine;
        }

        @Override
        public void run() {
            manager.routines.registerOrUpdateRoutine2(routine);
        }
    }

    public static class DeleteRoutinesTask implements Runnable {
        public final RoutineActions manager;
        public final List<String> routineNames;

        public DeleteRoutinesTask(RoutineActions manager, Context context, List<String> routineNames) {
            this.manager = manager;
            this.routineNames = routineNames;
        }

        @Override
        public void run() {
            manager.routines.removeRoutines(routineNames);
        }
    }

    public static class DeleteAllRoutinesTask implements Runnable {
        public final RoutineActions manager;

        public DeleteAllRoutinesTask(RoutineActions manager, Context context) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.routines.clearAllRoutines();
        }
    }

    public static class CancelAllAlarmsTask implements Runnable {
        public final RoutineActions manager;

        public CancelAllAlarmsTask(RoutineActions manager, Context context) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.routines.resetScheduling();
        }
    }

    public static class CancelAllJobsTask implements Runnable {
        public final RoutineActions manager;

        public CancelAllJobsTask(RoutineActions manager, Context context) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.routines.cancelAllJobs();
        }
    }

    /** Runs the named routine now, as if its period had come round. */
    public static class RoutineByNameTask implements Runnable {
        public final RoutineActions manager;
        public final String routineName;

        public RoutineByNameTask(RoutineActions manager, Context context, String routineName) {
            this.manager = manager;
            this.routineName = routineName;
        }

        @Override
        public void run() {
            manager.routines.performTasksForEvent2(ScheduleManager.Event.PERIODIC, routineName);
        }
    }
}
