/*
 * Keeps routines as rows of a SQLite `routines` table and drives them when events arrive, working
 * with an alarm store, a schedule manager and an upload scheduler. `registerOrUpdateRoutine2`
 * breaks a routine into several rows: schedule rows, rows for events it waits on, and interrupter,
 * resume and refresh rows. `performTasksForEvent2` first runs the upload checks, then interrupts
 * or resumes routines, re-checks overdue boot routines on a refresh, runs the measurements tied to
 * the event, and starts the event's triggers. Query results are memoized in per-event and
 * per-routine maps, which `clearCaches` empties after every registration or full clear. One shared
 * instance is created through `SingletonHolder`.
 */
package app.routine;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.apikey.DeviceInfoProvider;
import app.interrupt.Interrupter;
import app.measurement.MeasurementInstruction;
import app.measurement.TargetedMeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.Measurement;
import app.measure.phone.ContinuousMonitor;
import app.schedule.EventSchedule;
import app.schedule.IntervalSchedule;
import app.schedule.OneShotRoutine;
import app.schedule.PeriodicTrigger;
import app.schedule.RoutineTrigger;
import app.schedule.Schedule;
import n.c.a.q.schedule.AlarmStore;
import app.upload.ReportDatabase;
import app.upload.ResetTimerTask;
import app.upload.SendExecutor;
import app.upload.SendPolicy;
import app.upload.SendRequest;
import app.upload.SendRunnable;
import app.upload.UploadScheduler;
import app.task.MeasurementRunner;
import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;
import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.model.ProviderRecord;

import org.json.JSONObject;

/**
 * Used as a base to hold routines (manage the workflow of different routines).
 */
public class RoutineManager implements RoutineScheduler2 {
    /**
     * Triggers per event, built from the table by `runRoutinesForEvent`; emptied whenever any
     * routine is removed or caches are cleared.
     */
    public final Map<ScheduleManager.Event, List<RoutineTrigger>> triggersByEvent = new HashMap<>();
    /**
     * Per routine name, the events its time-based run must wait for (rows with IS_WAITING >= 0),
     * filled by `runTimeBasedMeasurement2`.
     */
    public final Map<String, List<ScheduleManager.Event>> eventsByRoutine = new HashMap<>();
    /**
     * Per event, whether any row for it has interrupter set to 0 or 1, so the interrupt handling
     * in `performTasksForEvent2` is skipped cheaply for events that have neither.
     */
    public final Map<ScheduleManager.Event, Boolean> eventHasInterrupters = new HashMap<>();
    /**
     * Measurements run for a non-time-based event, excluding interrupted rows and rows whose
     * measurement class cannot be parsed.
     */
    public final Map<ScheduleManager.Event, List<MeasurementInstruction>> measurementsByEvent = new HashMap<>();
    /**
     * Per routine name, the measurements of its periodic or one-shot rows; an empty list counts as
     * not cached and is read again.
     */
    public final Map<String, List<MeasurementInstruction>> cachedMeasurements = new HashMap<>();
    /**
     * Per event, whether any row for it has a non-empty IS_WAITING value, which decides whether
     * waiting routines are looked up and dispatched.
     */
    public final Map<ScheduleManager.Event, Boolean> eventWaitingCache = new HashMap<>();
    /**
     * Per routine name, whether the alarms table has a row for it; `runMeasurement` stamps
     * LAST_RUN only when this is true.
     */
    public final Map<String, Boolean> alarmExistsCache = new HashMap<>();
    /**
     * Per routine name, the time `runIfNotDuplicate` last let a measurement through under check
     * method 1; held only in memory and reset by `clearCaches`.
     */
    public final Map<String, Long> lastRunTimes = new ConcurrentHashMap<>();
    public RoutineDatabase routineDatabase;
    public AlarmStore alarmStore;
    public ScheduleManager scheduleManager;
    /**
     * Its settings JSON supplies the duplicate check method and threshold read for each event.
     */
    public final ConfigHolder sdkComponents;

    //region Singleton pattern
    private RoutineManager() {
        routineDatabase = RoutineDatabase.getInstance();
        alarmStore = AlarmStore.getInstance();
        scheduleManager = new ScheduleManager();
        sdkComponents = ConfigHolder.getInstance();
    }

    /**
     * The holder class is initialized by the JVM on first access to INSTANCE, so the manager is
     * built once and lazily.
     */
    public static class SingletonHolder {
        public static final RoutineManager INSTANCE = new RoutineManager();
    }

    //endregion

    /**
     * Remove routine(s).
     *
     * @param routineNames the routine names to remove
     */

    @Override
    public void removeRoutines(List<String> routineNames) {
        // Each name is removed on its own, with no shared transaction, and each removal clears the
        // per-event trigger and measurement caches.
        for (String routineName : routineNames) {
            removeRoutine(routineName);
        }
    }

    /**
     * Cancel job api.
     *
     * @param alarmId the alarm id
     */
    @Override
    public void cancelJob(int alarmId) {
        // Hands the alarm id to the other scheduler singleton and does no work of its own.
        RoutineScheduler.SingletonHolder.instance.applyCollectionState(alarmId);
    }

    /**
     * Clear all routines.
     */
    @Override
    public void clearAllRoutines() {
        // Listeners are stopped before the rows are deleted, because the routines that own them
        // are found through those rows. The lookup is the one `startStopContinuousMonitors2`
        // narrows with a having clause; here no clause is added.
        for (MeasurementInstruction measurementInstruction : routineDatabase.getListenerRoutines("")) {
            // The cast assumes every listener routine's measurement implements ListenerProvider;
            // any other type throws ClassCastException here.
            ListenerProvider datacollectionMeasurement = (ListenerProvider) measurementInstruction.measurement;
            for (ContinuousMonitor datacollectionListener : datacollectionMeasurement.getRequiredListeners()) {
                datacollectionListener.stop();
            }
        }

        SQLiteDatabase database = routineDatabase.getDatabase();
        try {
            // A failure of the delete is ignored and the steps after it still run; vacuum then
            // compacts the database file after the bulk delete.
            database.execSQL("delete from routines");
        } catch (Exception exception) {
        }

        try {
            database.execSQL("vacuum;");
        } catch (Exception exception) {
        }

        // All memoized results refer to rows that no longer exist, so every cache is emptied.
        clearCaches();

        // Both calls run on an empty table, so each finds no routine names and takes the
        // empty-list branch of `deleteAlarmsForEvent`.
        deleteAlarmsForEvent(ScheduleManager.Event.PERIODIC.name());
        deleteAlarmsForEvent(ScheduleManager.Event.ONE_SHOT.name());
    }

    /**
     * Perform tasks for event.
     *
     * @param event       the event
     * @param routineName the routine name
     */
    @Override
    public void performTasksForEvent2(ScheduleManager.Event event, String routineName) {
        new StringBuilder("performTasksForEvent() called with: event = [").append(event).append("], routineName = [").append(routineName).append("]").append(" From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();

        // The config is read once and used by both the standard and the daily upload checks below.
        AppConfig config = ConfigHolder.getInstance().config;

        UploadScheduler uploadScheduler = UploadScheduler.Holder.INSTANCE;
        uploadScheduler.cache = config;
        boolean shouldSendReport = false;
        // The scheduler's static timestamps are read and written only inside this lock, so two
        // events arriving together cannot both decide a send is due.
        synchronized (uploadScheduler) {
            if (!SendUtils.isDisabled()) {
                // Zero means the value has not been loaded yet; it is then filled from the report
                // database.
                if (UploadScheduler.lastAttemptTime == 0L) {
                    UploadScheduler.lastAttemptTime = ReportDatabase.getInstance().getLastTime(SendSingleDatabase.SendSchedule.STANDARD);
                }

                // The rest of the standard upload check runs only when at least one hour (3600000
                // ms) has passed since the last attempt time.
                if (System.currentTimeMillis() >= UploadScheduler.lastAttemptTime + 3600000L) {

                    // Falls back to the last successful send and, if there was none, to a computed
                    // first send time.
                    if (UploadScheduler.lastRunTime == 0L) {
                        UploadScheduler.lastRunTime = ReportDatabase.getInstance().getLastSuccessTime(SendSingleDatabase.SendSchedule.STANDARD);
                    }

                    if (UploadScheduler.lastRunTime == 0L) {
                        UploadScheduler.lastRunTime = SendUtils.computeFirstSendTime(AppContextHolder.appContext);
                    } else if (UploadScheduler.lastRunTime > System.currentTimeMillis()) {
                        // Last run time is later than now
                        ReportDatabase.getInstance().markScheduleUpdated(SendSingleDatabase.SendSchedule.STANDARD);
                    }

                    long lastRunTime = UploadScheduler.lastRunTime;
                    JSONObject minDelaySettings = ((AppConfig) uploadScheduler.cache).settings.json;
                    // Defaults are twelve hours and three days; a missing or non-numeric settings
                    // key makes getLong throw, and the default is kept.
                    long minSendingDelay = 43200000L; //Twelve hours

                    try {
                        minSendingDelay = minDelaySettings.getLong("core_min_sending_delay_ms");
                    } catch (Exception exception) {
                    }

                    JSONObject maxDelaySettings = ((AppConfig) uploadScheduler.cache).settings.json;
                    long maxSendingDelay = 259200000L; //Three days

                    try {
                        maxSendingDelay = maxDelaySettings.getLong("core_max_sending_delay_ms");
                    } catch (Exception exception) {
                    }

                    // When `isDue` agrees, the run time is set to now and a ResetTimerTask fires
                    // after 10 seconds on its own Timer. The send itself starts after the lock is
                    // released.
                    if (uploadScheduler.isDue(lastRunTime, minSendingDelay, maxSendingDelay)) {
                        UploadScheduler.lastRunTime = System.currentTimeMillis();
                        Timer timer = new Timer();
                        timer.schedule(new ResetTimerTask(uploadScheduler, timer), TimeUnit.SECONDS.toMillis(10L));
                        shouldSendReport = true;
                    }
                }
            }
        }
        // Skipped when a send is already running, so one event cannot start a second concurrent
        // send.
        if (shouldSendReport && !SendExecutor.SendFlags.running) {
            SendExecutor.runSend();
        }

        // The daily send is decided on its own, apart from the standard one, and runs on a new
        // thread so this event is not held up.
        if (SendPolicy.trySendDaily(config, ReportDatabase.getInstance())) {
            SendRequest sendRequest = new SendRequest(DeviceInfoProvider.load(PrefStore.Holder.INSTANCE), config);
            ReportDatabase.SendRecordBuilder sendRecord = new ReportDatabase.SendRecordBuilder();
            sendRecord.schedule = SendSingleDatabase.SendSchedule.DAILY;
            new Thread(new SendRunnable(sendRequest, sendRecord)).start();
        }

        // EMPTY only drives the upload checks above; no routine work is done for it.
        if (event == ScheduleManager.Event.EMPTY) {
            return;
        }

        // A time-based event first runs the named routine's measurements, then still goes through
        // the interrupt, refresh and trigger steps below.
        if (event.isTimeBased()) {
            runTimeBasedMeasurement2(event, routineName);
        }

        // On a refresh, interrupt state is re-applied for each interrupter event that has a
        // related measurement. All manifest-receiver events are stopped, and only events with
        // waiting rows are monitored again.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            List<String> parentEventNames = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            // Distinct events that have at least one row with interrupter = 1.
            Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.INTERRUPTER).append(" is not null  and ").append(RoutineDatabase.Field.INTERRUPTER).append(" = 1  group by 1 ;").toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    parentEventNames.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String parentEventName : parentEventNames) {
                if (scheduleManager.hasMeasurementRelatedToEventName(parentEventName)) {
                    routineDatabase.interruptRoutines(parentEventName);
                }
            }

            for (ScheduleManager.Event e : ScheduleManager.Event.getEventsWithManifestReceivers()) {
                e.stopMonitoring();
            }

            List<ScheduleManager.Event> currentlyWaitngEvents = new ArrayList<>();
            SQLiteDatabase waitingDatabase = routineDatabase.getDatabase();
            Cursor waitingCursor = waitingDatabase.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.IS_WAITING).append("=1").toString(), null);
            if (waitingCursor.moveToFirst()) {
                do {
                    // valueOf throws IllegalArgumentException if a stored event name is not a
                    // constant of the enum.
                    currentlyWaitngEvents.add(ScheduleManager.Event.valueOf(waitingCursor.getString(0)));
                } while (waitingCursor.moveToNext());
            }
            waitingCursor.close();
            for (ScheduleManager.Event waitingEvent : currentlyWaitngEvents) {
                waitingEvent.startMonitoring();
            }
        }

        // Memoized per event. For example, rows with interrupter null and 0 give max "0", so the
        // event counts as having interrupters. A max of null, from no non-null values, does not.
        Boolean hasInterrupters = this.eventHasInterrupters.get(event);
        if (hasInterrupters == null) {
            String maxInterrupter = routineDatabase.getDatabase().compileStatement("select max(interrupter) from routines where event ='" + event + "'").simpleQueryForString();
            hasInterrupters = maxInterrupter != null && (maxInterrupter.equals("1") || maxInterrupter.equals("0"));
            eventHasInterrupters.put(event, hasInterrupters);
        }

        if (hasInterrupters) {
            // Two separate flags come back: whether routines were just interrupted, and whether
            // others were resumed; both can be acted on in one call.
            RoutineDatabase.InterruptResult result = routineDatabase.interruptRoutines(event.name());
            boolean routineInterrupted = result.routineInterrupted;
            boolean otherRoutinesResumed = result.otherRoutinesResumed;
            if (routineInterrupted) {
                // Listeners are stopped only for routines whose rows are now all interrupted.
                startStopContinuousMonitors2(routineDatabase, RoutineDatabase.InterruptedState.INTERRUPTED);
                SQLiteDatabase database = routineDatabase.getDatabase();
                List<RoutineTrigger> triggersToRemove = new ArrayList<>();
                // Non-periodic schedules are cancelled only when every row in their group is
                // interrupted (min = 1). A schedule still shared with a running routine therefore
                // stays active.
                Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.SCHEDULE).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.SCHEDULE).append(" is not null  and ").append(RoutineDatabase.Field.SCHEDULE).append(" <>'").append(ScheduleManager.Event.PERIODIC.name()).append("' group by ").append(RoutineDatabase.Field.SCHEDULE).append(" having min(").append(RoutineDatabase.Field.INTERRUPTED).append(") = 1 ;").toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        triggersToRemove.add(new RoutineTrigger(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Periodic rows are rebuilt as PeriodicTrigger from name, delay and period, so the
                // cancel matches the trigger that was started.
                cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.NAME).append(", ").append(RoutineDatabase.Field.PDC_DELAY).append(", ").append(RoutineDatabase.Field.PDC_PERIOD).append("  from ").append("routines").append(" where ").append(RoutineDatabase.Field.SCHEDULE).append(" is not null  and ").append(RoutineDatabase.Field.SCHEDULE).append(" ='").append(ScheduleManager.Event.PERIODIC.name()).append("' and ").append(RoutineDatabase.Field.INTERRUPTED).append(" = 1 ;").toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        triggersToRemove.add(new PeriodicTrigger(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                for (RoutineTrigger trigger : triggersToRemove) {
                    scheduleManager.cancelInstruction2(trigger);
                }

                // Triggers for resume events (interrupter = 0) are started, so the event that ends
                // the interruption can be received.
                List<RoutineTrigger> triggersToStart = new ArrayList<>();
                SQLiteDatabase interrupterDatabase = routineDatabase.getDatabase();
                cursor = interrupterDatabase.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.INTERRUPTER).append(" = 0  group by 1 ;").toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        triggersToStart.add(new RoutineTrigger(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                for (RoutineTrigger trigger : triggersToStart) {
                    scheduleManager.startInstruction(trigger);
                }
            }

            if (otherRoutinesResumed) {
                // Listeners are started again for routines with no interrupted row left.
                startStopContinuousMonitors2(routineDatabase, RoutineDatabase.InterruptedState.NOT_INTERRUPTED);
            }
        }

        // Runs after the interrupt step, so routines re-interrupted there are already excluded
        // from the runs below.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            List<String> parentEventsWithDelay = new ArrayList<>();
            SQLiteDatabase delayDatabase = routineDatabase.getDatabase();
            // Distinct events that have rows with a delay; each one with a related measurement is
            // re-interrupted and its routines are started.
            Cursor delayCursor = delayDatabase.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.PDC_DELAY).append(" is not null  group by 1 ;").toString(), null);
            if (delayCursor.moveToFirst()) {
                do {
                    parentEventsWithDelay.add(delayCursor.getString(0));
                } while (delayCursor.moveToNext());
            }
            delayCursor.close();
            for (String parentEventWithDelay : parentEventsWithDelay) {
                if (scheduleManager.hasMeasurementRelatedToEventName(parentEventWithDelay)) {
                    routineDatabase.interruptRoutines(parentEventWithDelay);
                    runRoutinesForEvent(ScheduleManager.Event.valueOf(parentEventWithDelay));
                }
            }

            // Fetched again from getInstance; for the rest of this block it shadows the field.
            RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
            List<MeasurementInstruction> overduePeriodicMeasurements = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            // Joins each row (aaa) to per-name aggregates (bbb) of waiting, measurement and save.
            // Only DEVICE_BOOT rows with a period of at least one minute, for routines not
            // waiting, are kept, each carrying its routine's measurement and save flag.
            StringBuilder queryBuilder = new StringBuilder("select aaa.");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append(", ");
            queryBuilder.append(RoutineDatabase.Field.PDC_DELAY);
            queryBuilder.append(", ");
            queryBuilder.append(RoutineDatabase.Field.PDC_PERIOD);
            queryBuilder.append(", ");
            queryBuilder.append(RoutineDatabase.Field.LAST_RUN);
            queryBuilder.append(", ");
            queryBuilder.append("periodic_measurement");
            queryBuilder.append(", ");
            queryBuilder.append("should_save");
            queryBuilder.append(" from ");
            queryBuilder.append("routines");
            queryBuilder.append(" aaa  inner join    (select ");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append("    , max(");
            queryBuilder.append(RoutineDatabase.Field.IS_WAITING);
            queryBuilder.append(") as ");
            queryBuilder.append("waiting");
            queryBuilder.append("    , max(");
            queryBuilder.append(RoutineDatabase.Field.MEASUREMENT);
            queryBuilder.append(") as ");
            queryBuilder.append("periodic_measurement");
            queryBuilder.append("    , max(");
            queryBuilder.append(RoutineDatabase.Field.SAVE);
            queryBuilder.append(") as ");
            queryBuilder.append("should_save");
            queryBuilder.append("     from ");
            queryBuilder.append("routines");
            queryBuilder.append(" group by 1) bbb  on bbb.");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append(" = aaa.");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append("  where ");
            queryBuilder.append(RoutineDatabase.Field.EVENT);
            queryBuilder.append("= '").append(ScheduleManager.Event.DEVICE_BOOT).append("' AND ");
            queryBuilder.append(RoutineDatabase.Field.PDC_PERIOD);
            queryBuilder.append(" >= ").append(60000).append(" AND ");
            queryBuilder.append("waiting").append(" != 1;");
            Cursor cursor = database.rawQuery(queryBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    long timeStamp = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.LAST_RUN.name()));
                    long period = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.PDC_PERIOD.name()));
                    long delay = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.PDC_DELAY.name()));
                    String measurementName = cursor.getString(cursor.getColumnIndex("periodic_measurement"));
                    final String name = cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.NAME.name()));
                    boolean shouldSave = cursor.getInt(cursor.getColumnIndex("should_save")) == 1;
                    MeasurementManager.MeasurementClass measurementClass = routineDatabase.parseMeasurementClass(measurementName);

                    // A routine is overdue once more than 150% of its interval has passed. For
                    // example, period 3600000 gives a limit of 5400000, so 5400001 ms since the
                    // last run is overdue.
                    final float THRESHOLD_PERCENTAGE = 1.5f; //values greater than 100 (eg. 1.5f = 150%)

                    long timeNow = System.currentTimeMillis();
                    boolean isOverdue = false;

                    // A routine that has never run is measured against its delay, counted from the
                    // first 13 characters of the installation id parsed as milliseconds. If that
                    // parse fails, time stays 0 and the interval is the whole current time, so
                    // almost any delay is exceeded.
                    if (timeStamp == 0L) {
                        String installTime = Installation.getInstance().getDeviceIdFromTime2();
                        long time = 0L;
                        if (installTime.length() >= 13) {
                            try {
                                time = Long.parseLong(installTime.substring(0, 13));
                            } catch (StringIndexOutOfBoundsException ignored) {
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        long interval = timeNow - time;
                        isOverdue = interval > delay * THRESHOLD_PERCENTAGE;
                    } else if ((timeNow - timeStamp) > period * THRESHOLD_PERCENTAGE) {
                        isOverdue = true;
                    }

                    // Rows whose measurement class cannot be parsed are never run, even if
                    // overdue.
                    if (isOverdue && measurementClass != null) {
                        overduePeriodicMeasurements.add(new MeasurementInstruction(name, measurementClass, shouldSave));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (MeasurementInstruction measurement : overduePeriodicMeasurements) {
                final String measurementInstruction = measurement.name;
                // Each overdue routine goes through the normal PERIODIC path by name, so the
                // waiting and duplicate checks still apply.
                runTimeBasedMeasurement2(ScheduleManager.Event.PERIODIC, measurementInstruction);
            }
        }

        if (!event.isTimeBased()) {
            new StringBuilder("runMeasurementsForEvent() called with: event = [").append(event).append("]").toString();
            Boolean isRoutinePossiblyWaitingFor = this.eventWaitingCache.get(event);
            if (isRoutinePossiblyWaitingFor == null) {
                // count(*)>0 yields 1 or 0, so the comparison with 1 turns it into a boolean.
                isRoutinePossiblyWaitingFor = routineDatabase.getDatabase().compileStatement(new StringBuilder("select count(*)>0 from routines where ").append(RoutineDatabase.Field.IS_WAITING).append(" is not null AND ").append(RoutineDatabase.Field.IS_WAITING).append("<>'' AND ").append(RoutineDatabase.Field.EVENT).append("='").append(event).append("'").toString()).simpleQueryForLong() == 1L;
                eventWaitingCache.put(event, isRoutinePossiblyWaitingFor);
            }

            if (isRoutinePossiblyWaitingFor) {
                final List<String> routinesWaitingForEvent = new ArrayList<>();
                // For PERIODIC no names are collected, so the dispatch task below gets an empty
                // list.
                if (event != ScheduleManager.Event.PERIODIC) {
                    SQLiteDatabase database = routineDatabase.getDatabase();
                    Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.NAME).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.EVENT).append(" = '").append(event).append("' and ").append(RoutineDatabase.Field.IS_WAITING).append(" = 1  group by 1;").toString(), null);
                    if (cursor.moveToFirst()) {
                        do {
                            routinesWaitingForEvent.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                for (String routineName2 : routinesWaitingForEvent) {
                    // The waiting state is cleared for each name before the delayed dispatch is
                    // scheduled.
                    routineDatabase.setRoutineWaitingState2(routineName2, event, false);
                }
                EventDispatchTask task = new EventDispatchTask(this, routinesWaitingForEvent, event);
                // Each call creates a new single-thread executor that is shut down once the
                // delayed task has run.
                ScheduledExecutorService dispatchExecutor = Executors.newSingleThreadScheduledExecutor();
                dispatchExecutor.schedule(task, 2L, TimeUnit.SECONDS);
                dispatchExecutor.shutdown();
            }

            // Memoized per event. Rows marked interrupted are left out, and rows whose measurement
            // cannot be parsed are dropped.
            List<MeasurementInstruction> measurements = measurementsByEvent.get(event);
            if (measurements == null) {
                List<MeasurementInstruction> eventMeasurements = new ArrayList<>();
                SQLiteDatabase database = routineDatabase.getDatabase();
                StringBuilder queryBuilder = new StringBuilder("select ");
                queryBuilder.append(RoutineDatabase.Field.NAME);
                queryBuilder.append(", ");
                queryBuilder.append(RoutineDatabase.Field.MEASUREMENT);
                queryBuilder.append(", ");
                queryBuilder.append(RoutineDatabase.Field.SAVE).append(" from ").append("routines").append(" where ");
                queryBuilder.append(RoutineDatabase.Field.EVENT).append(" = '").append(event).append("' and ");
                queryBuilder.append(RoutineDatabase.Field.MEASUREMENT).append(" is not null  and (");
                queryBuilder.append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ");
                queryBuilder.append(RoutineDatabase.Field.INTERRUPTED).append(" is null );");
                Cursor cursor = database.rawQuery(queryBuilder.toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        MeasurementManager.MeasurementClass measurementClass = routineDatabase.parseMeasurementClass(cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.MEASUREMENT.getName())));
                        if (measurementClass != null) {
                            eventMeasurements.add(new MeasurementInstruction(cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.NAME.getName())), measurementClass, cursor.getInt(cursor.getColumnIndex(RoutineDatabase.Field.SAVE.getName())) == 1));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                measurementsByEvent.put(event, eventMeasurements);
                measurements = eventMeasurements;
            }
            JSONObject checkMethodSettings = sdkComponents.config.settings.json;
            // Defaults are method 1 and a one-hour threshold, kept when the settings key is
            // missing or not numeric.
            int durationCheckType = 1;
            try {
                durationCheckType = checkMethodSettings.getInt("duplicate_check_method");
            } catch (Exception ex) {
            }
            JSONObject thresholdSettings = sdkComponents.config.settings.json;
            long duplicationThreshold = 3600000L;
            try {
                duplicationThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
            } catch (Exception ex) {
            }
            for (MeasurementInstruction measurement2 : measurements) {
                // The cached instruction objects are reused across events, so their time is reset
                // to -1 before each run.
                measurement2.time = -1L;
                runIfNotDuplicate(measurement2, durationCheckType, duplicationThreshold);
            }
        }

        // Every event that gets this far ends by starting its triggers, time-based ones included.
        runRoutinesForEvent(event);
    }

    /**
     * Remove routine.
     *
     * @param routineName the name of the routine
     */
    @Override
    public void removeRoutine(String routineName) {
        // Triggers are cancelled first because `getRoutines` builds them from the rows the delete
        // then removes.
        for (RoutineTrigger trigger : routineDatabase.getRoutines(routineName)) {
            scheduleManager.cancelInstruction2(trigger);
        }
        SQLiteDatabase db = routineDatabase.getDatabase();
        String deleteString = new StringBuilder("delete from routines where ").append(RoutineDatabase.Field.NAME).append("=?").toString();
        try {
            // The name is bound as a parameter; a failed delete is ignored, and the caches are
            // still cleared.
            db.execSQL(deleteString, new Object[]{String.valueOf(routineName)});
        } catch (Exception ignored) {
        }
        cachedMeasurements.remove(routineName);
        // Only this routine's measurement cache is dropped, but the trigger and per-event
        // measurement caches are cleared entirely because they are grouped by event, not by name.
        triggersByEvent.clear();
        measurementsByEvent.clear();
    }

    /**
     * Cancel all jobs.
     */
    @SuppressLint("NewApi")
    @Override
    public void cancelAllJobs() {
        SdkEnvironment.getInstance();
        // Below API 26 nothing is cancelled. Otherwise each pending job returned for the scheduler
        // is cancelled by its id.
        if (Build.VERSION.SDK_INT >= 26) { //Build.VERSION_CODES.O
            JobScheduler jobScheduler = AppContextHolder.appContext.getSystemService(JobScheduler.class);
            for (JobInfo job : AppContextHolder.getPendingSdkJobs(jobScheduler)) {
                jobScheduler.cancel(job.getId());
            }
        }
    }

    /**
     * Register or update routine.
     *
     * @param routine the routine to register or update.
     */
    @Override
    public void registerOrUpdateRoutine2(Routine routine) {
        // A routine that already exists with an interval schedule is updated in place. Any other
        // case, new routines included, goes through the full delete-and-insert path.
        SQLiteDatabase database = routineDatabase.getDatabase();
        SQLiteStatement countStatement = database.compileStatement(new StringBuilder("select count(*)  from routines where ").append(RoutineDatabase.Field.NAME).append(" = ?;").toString());
        countStatement.bindString(1, String.valueOf(routine.name));
        Schedule schedule;
        if (countStatement.simpleQueryForLong() > 0L && (schedule = routine.schedule) instanceof IntervalSchedule) {
            if (schedule instanceof IntervalSchedule) {
                IntervalSchedule periodicSchedule = (IntervalSchedule) schedule;
                // Only rows with an IS_WAITING value are deleted; NULL does not satisfy >= 0, so
                // schedule and interrupter rows stay.
                String deleteWaiting = "delete from routines where " + RoutineDatabase.Field.NAME + " = ? AND "
                        + RoutineDatabase.Field.IS_WAITING + " >= 0 ";
                SQLiteDatabase waitingDatabase = routineDatabase.getDatabase();
                try {
                    waitingDatabase.execSQL(deleteWaiting, new Object[]{String.valueOf(routine.name)});
                } catch (Exception ignored) {
                }
                ContentValues values = new ContentValues();
                values.put(RoutineDatabase.Field.PDC_DELAY.name(), Long.valueOf(periodicSchedule.delay));
                values.put(RoutineDatabase.Field.PDC_PERIOD.name(), Long.valueOf(periodicSchedule.period));
                SQLiteDatabase updateDatabase = routineDatabase.getDatabase();
                // Only rows with a positive period, the periodic schedule rows, get the new delay
                // and period; one-shot rows carry no period.
                String whereClause = new StringBuilder().append(RoutineDatabase.Field.NAME).append("=? AND ").append(RoutineDatabase.Field.PDC_PERIOD).append(">0").toString();
                updateDatabase.update("routines", values, whereClause, new String[]{String.valueOf(routine.name)});
                // The waiting rows deleted above are inserted again from the routine's current
                // schedule.
                routineDatabase.insertEventsToWaitFor2(periodicSchedule.eventsToWaitFor, routineDatabase.toContentValues(routine));
            }
        } else {
            SQLiteDatabase transactionDatabase = routineDatabase.getDatabase();
            // The delete and all inserts run in one transaction so readers never see a routine
            // half-registered. If an exception is thrown, the transaction is ended without
            // being marked successful.
            transactionDatabase.beginTransaction();
            try {
                SQLiteDatabase deleteDatabase = routineDatabase.getDatabase();
                String deleteRoutine = new StringBuilder("delete from routines where ").append(RoutineDatabase.Field.NAME).append(" = ?;").toString();
                try {
                    deleteDatabase.execSQL(deleteRoutine, new Object[]{String.valueOf(routine.name)});
                } catch (Exception ignored) {
                }
                ContentValues values = routineDatabase.toContentValues(routine);
                Schedule routineSchedule = routine.schedule;
                // An event schedule cannot be registered here. It aborts with an exception and the
                // transaction is rolled back.
                if (routineSchedule instanceof EventSchedule) {
                    throw new NullPointerException();
                }
                if (routineSchedule instanceof IntervalSchedule) {
                    IntervalSchedule intervalSchedule = (IntervalSchedule) routineSchedule;
                    ContentValues scheduleValues = new ContentValues(values);
                    // The schedule row stores the schedule's event and delay, ONE_SHOT or PERIODIC
                    // as its schedule, and a period only when it is periodic.
                    scheduleValues.put(RoutineDatabase.Field.EVENT.name(), intervalSchedule.event.name());
                    scheduleValues.put(RoutineDatabase.Field.PDC_DELAY.name(), Long.valueOf(intervalSchedule.delay));
                    boolean isOneShot = intervalSchedule instanceof OneShotRoutine;
                    String scheduleName = (isOneShot ? ScheduleManager.Event.ONE_SHOT : ScheduleManager.Event.PERIODIC).name();
                    scheduleValues.put(RoutineDatabase.Field.SCHEDULE.name(), scheduleName);
                    if (!isOneShot) {
                        scheduleValues.put(RoutineDatabase.Field.PDC_PERIOD.name(), Long.valueOf(intervalSchedule.period));
                    }
                    routineDatabase.getDatabase().insert("routines", null, scheduleValues);
                    routineDatabase.insertEventsToWaitFor2(intervalSchedule.eventsToWaitFor, values);
                    // After the schedule row come the rows for events to wait for and the
                    // routine's own rows, all built from the same base values.
                    routineDatabase.insertRoutine(routine, values, scheduleName);
                }
                // Each interrupter adds a row on its event with INTERRUPTER true and a refresh row
                // pointing at it. Each resume event adds a schedule row, a resume row with
                // INTERRUPTER false and its own refresh row. For example, one interrupter with two
                // resume events adds 2 + 2 × 3 = 8 rows.
                for (Interrupter interrupter : routine.interrupters) {
                    RoutineDatabase.Field interrupterField = RoutineDatabase.Field.INTERRUPTER;
                    SQLiteDatabase insertDatabase = routineDatabase.getDatabase();
                    ContentValues interrupterValues = new ContentValues(values);
                    interrupterValues.put(RoutineDatabase.Field.EVENT.name(), interrupter.event.name());
                    // Android stores Boolean values in ContentValues as 1 and 0, which is what the
                    // interrupter = 1 and = 0 queries match.
                    interrupterValues.put(interrupterField.name(), Boolean.TRUE);
                    insertDatabase.insert("routines", null, interrupterValues);
                    ContentValues refreshValues = new ContentValues(values);
                    refreshValues.put(RoutineDatabase.Field.EVENT.name(), ScheduleManager.Event.REFRESH_BASE_ROUTINES.name());
                    refreshValues.put(RoutineDatabase.Field.SCHEDULE.name(), interrupter.event.name());
                    insertDatabase.insert("routines", null, refreshValues);
                    for (ScheduleManager.Event resumeEvent : interrupter.resumeEvents) {
                        ContentValues resumeScheduleValues = new ContentValues(values);
                        resumeScheduleValues.put(RoutineDatabase.Field.EVENT.name(), resumeEvent.name());
                        resumeScheduleValues.put(RoutineDatabase.Field.SCHEDULE.name(), interrupter.event.name());
                        insertDatabase.insert("routines", null, resumeScheduleValues);
                        ContentValues resumeValues = new ContentValues(values);
                        resumeValues.put(RoutineDatabase.Field.EVENT.name(), resumeEvent.name());
                        resumeValues.put(interrupterField.name(), Boolean.FALSE);
                        insertDatabase.insert("routines", null, resumeValues);
                        ContentValues resumeRefreshValues = new ContentValues(values);
                        resumeRefreshValues.put(RoutineDatabase.Field.EVENT.name(), ScheduleManager.Event.REFRESH_BASE_ROUTINES.name());
                        resumeRefreshValues.put(RoutineDatabase.Field.SCHEDULE.name(), resumeEvent.name());
                        insertDatabase.insert("routines", null, resumeRefreshValues);
                    }
                }
                transactionDatabase.setTransactionSuccessful();
            } finally {
                transactionDatabase.endTransaction();
            }
        }
        // Runs on both paths, so no memoized query can refer to the old rows.
        clearCaches();
    }

    /**
     * Reset scheduling.
     */
    @Override
    public void resetScheduling() {
        OneShotReceiver oneShotReceiver = OneShotReceiver.getInstance();
        // An empty intent to the one-shot receiver cancels the one-shot alarm. The alarms of all
        // stored periodic routines are then cancelled, and the in-process timers are cancelled
        // and dropped.
        oneShotReceiver.handleIntent(new Intent(AppContextHolder.appContext, OneShotReceiver.class));
        PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
        AlarmStore store = AlarmStore.getInstance();
        // Names of every stored alarm, handed to the periodic receiver in one call.
        Cursor cursor = AlarmStore.database.rawQuery(new StringBuilder("select ").append(AlarmStore.AlarmField.NAME.name()).append(" from ").append("alarms").toString(), null);
        List<String> alarmNames = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                alarmNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        periodicReceiver.scheduleAlarms(store, alarmNames);
        // The timers are cancelled before the map is emptied; clearing first would lose the
        // references and leave them running.
        for (Timer timer : PeriodicReceiver.timers.values()) {
            timer.cancel();
        }
        PeriodicReceiver.timers.clear();
    }

    //region Helpers

    /**
     * Clear caches.
     */
    public void clearCaches() {
        // Emptying lastRunTimes here also restarts duplicate suppression for check method 1.
        cachedMeasurements.clear();
        eventWaitingCache.clear();
        measurementsByEvent.clear();
        triggersByEvent.clear();
        eventHasInterrupters.clear();
        eventsByRoutine.clear();
        lastRunTimes.clear();
        alarmExistsCache.clear();
    }

    /**
     * Delete alarms for event.
     *
     * @param eventString the event string
     */
    public final void deleteAlarmsForEvent(String eventString) {
        // Every alarm whose name is not a routine registered under the given event is deleted,
        // including alarms of routines under other events.
        List<String> routineNames = new ArrayList<>();
        SQLiteDatabase database = routineDatabase.getDatabase();
        Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.NAME).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.EVENT).append(" is not null  AND ").append(RoutineDatabase.Field.EVENT).append("=? group by 1;").toString(), new String[]{String.valueOf(eventString)});
        if (cursor.moveToFirst()) {
            do {
                routineNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        List<String> alarmArgs = new ArrayList<>();
        for (String routineName : routineNames) {
            alarmArgs.add(String.valueOf(routineName));
        }
        // With no routines, only alarms named '' are kept
        if (alarmArgs.isEmpty()) {
            alarmArgs.add("");
        }
        // One placeholder per name; for three names the clause reads "not in (?,?,?)".
        String placeholders = TextUtils.join(",", Collections.nCopies(alarmArgs.size(), "?"));
        String deleteAlarms = new StringBuilder("delete from alarms where ").append(AlarmStore.AlarmField.NAME).append(" not in (").append(placeholders).append(")").toString();
        SQLiteDatabase alarmDatabase = AlarmStore.database;
        try {
            // Names are bound as parameters; a failed delete is ignored.
            alarmDatabase.execSQL(deleteAlarms, alarmArgs.toArray());
        } catch (Exception ignored) {
        }
    }

    /**
     * Run if not duplicate.
     *
     * @param measurementInstruction the measurement instruction
     * @param durationCheckType      the duration check type
     * @param duplicationThreshold   the duplication threshold
     */
    public void runIfNotDuplicate(MeasurementInstruction measurementInstruction, int durationCheckType, long duplicationThreshold) {
        new StringBuilder("run() called with: instruction = [").append(measurementInstruction).append("]").append(" From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
        // A null instruction, or one with no measurement, is skipped without running.
        if (measurementInstruction == null || measurementInstruction.measurement == null) {
            new StringBuilder("Will not run instruction = [").append(measurementInstruction).append("]").append(" ==> Invalid instruction").toString();
            return;
        }
        boolean shouldRun = false;
        // Method 1 checks an in-memory time per routine. Any other method runs at once; method 2
        // was already checked from the database in `runTimeBasedMeasurement2`.
        if (durationCheckType == 1) {
            long time = System.currentTimeMillis();
            RoutineDatabase routineDatabase = this.routineDatabase;
            Map<String, Long> lastRunTimes = this.lastRunTimes;
            String routineName = measurementInstruction.name;

            long duration = 0L;
            // The period comes from the first PeriodicTrigger of the routine; with none, duration
            // stays 0 and the threshold is 0.
            List<RoutineTrigger> triggers = routineDatabase.getRoutines(routineName);
            for (RoutineTrigger trigger : triggers) {
                if (trigger instanceof PeriodicTrigger) {
                    duration = ((PeriodicTrigger) trigger).period;
                    break;
                }
            }

            // The threshold applies only when the period is over one minute. With a two-hour
            // period and a one-hour threshold, a run 30 minutes after the last is skipped; one
            // after 61 minutes runs.
            boolean shouldUseThreshold = duration > 60000L;
            Long lastRunTime = lastRunTimes.get(routineName);
            long threshold = shouldUseThreshold ? duplicationThreshold : 0;
            if (lastRunTime == null || time - lastRunTime >= threshold) {
                shouldRun = true;
                // The time is recorded only when the measurement is allowed, so skipped attempts
                // do not push the window forward.
                lastRunTimes.put(routineName, time);
            }
            if (shouldRun) {
                runMeasurement(measurementInstruction);
            } else {
                new StringBuilder("Will not run instruction = [").append(measurementInstruction).append("]").append(" ==> threshold not reached").toString();
            }
        } else {
            runMeasurement(measurementInstruction);
        }
    }

    /**
     * Run measurement.
     *
     * @param measurementInstruction the measurement instruction
     */
    public void runMeasurement(MeasurementInstruction measurementInstruction) {
        String measurementName = measurementInstruction.name;
        // Whether an alarm row exists is memoized per name, so the alarms table is queried once
        // per name until the caches are cleared.
        boolean measurementIsCached = alarmExistsCache != null && alarmExistsCache.containsKey(measurementName);
        boolean shouldUpdateAlarm;
        if (measurementIsCached) {
            shouldUpdateAlarm = alarmExistsCache.get(measurementName);
        } else {
            SQLiteStatement alarmCount = AlarmStore.database.compileStatement(new StringBuilder("select count(*) from alarms where ").append(AlarmStore.AlarmField.NAME.name()).append(" = ?").toString());
            alarmCount.bindString(1, String.valueOf(measurementName));
            shouldUpdateAlarm = alarmCount.simpleQueryForLong() > 0L;
            alarmExistsCache.put(measurementName, shouldUpdateAlarm);
        }

        // LAST_RUN is written to every row of the routine only when it has an alarm; this is the
        // value the overdue check and duplicate method 2 read.
        if (shouldUpdateAlarm) {
            long currentTimeMillis = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(RoutineDatabase.Field.LAST_RUN.name(), Long.valueOf(currentTimeMillis));
            routineDatabase.getDatabase().update("routines", values, RoutineDatabase.Field.NAME + " = ?", new String[]{String.valueOf(measurementName)});
        }

        // The runner's run is invoked directly rather than handed to an executor.
        new MeasurementRunner(measurementInstruction).run();
    }

    /**
     * Run routines for event.
     *
     * @param event the event
     */
    public void runRoutinesForEvent(ScheduleManager.Event event) {
        // A refresh first starts the listeners of routines with no interrupted row.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            startStopContinuousMonitors2(routineDatabase, RoutineDatabase.InterruptedState.NOT_INTERRUPTED);
        }
        List<RoutineTrigger> triggersToRun = triggersByEvent.get(event);
        if (triggersToRun == null) {
            SQLiteDatabase database = routineDatabase.getDatabase();
            List<RoutineTrigger> eventTriggers = new ArrayList<>();
            // Distinct schedules of this event that are neither PERIODIC nor ONE_SHOT and whose
            // rows are not interrupted.
            Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.SCHEDULE).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.EVENT).append(" = '").append(event)
                    .append("' and ").append(RoutineDatabase.Field.SCHEDULE).append(" is not null  and (")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" is null ) and ")
                    .append(RoutineDatabase.Field.SCHEDULE).append(" <> '").append(ScheduleManager.Event.PERIODIC)
                    .append("' and ").append(RoutineDatabase.Field.SCHEDULE).append(" <> '")
                    .append(ScheduleManager.Event.ONE_SHOT).append("' group by 1 ;").toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    eventTriggers.add(new RoutineTrigger(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Periodic and one-shot rows of this event are read by `readRoutines` into the same
            // list, so they are started along with the others.
            Cursor timedCursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.NAME).append(", ").append(RoutineDatabase.Field.PDC_DELAY).append(", ").append(RoutineDatabase.Field.PDC_PERIOD).append("  from ").append("routines").append(" where ")
                    .append(RoutineDatabase.Field.EVENT).append(" = '").append(event)
                    .append("' and (").append(RoutineDatabase.Field.SCHEDULE).append(" = '")
                    .append(ScheduleManager.Event.PERIODIC).append("' OR ").append(RoutineDatabase.Field.SCHEDULE)
                    .append(" = '").append(ScheduleManager.Event.ONE_SHOT).append("' )  and (")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ").append(RoutineDatabase.Field.INTERRUPTED)
                    .append(" is null );").toString(), null);
            routineDatabase.readRoutines(eventTriggers, timedCursor);
            timedCursor.close();
            // Memoized per event, and emptied by `removeRoutine` and `clearCaches`.
            triggersByEvent.put(event, eventTriggers);
            triggersToRun = eventTriggers;
        }
        for (RoutineTrigger trigger : triggersToRun) {
            scheduleManager.startInstruction(trigger);
        }
    }

    /**
     * Run time based measurement.
     *
     * @param event       the event
     * @param routineName the routine name
     */
    public void runTimeBasedMeasurement2(ScheduleManager.Event event, String routineName) {
        JSONObject checkMethodSettings = sdkComponents.config.settings.json;
        int durationCheckType = 1;
        try {
            durationCheckType = checkMethodSettings.getInt("duplicate_check_method");
        } catch (Exception ex) {
        }
        JSONObject thresholdSettings = sdkComponents.config.settings.json;
        long duplicationThreshold = 3600000L;

        try {
            duplicationThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
        } catch (Exception ex) {
        }

        // Method 2 compares the routine's stored LAST_RUN with now. A missing LAST_RUN stays -1
        // and a missing period also stays -1, which gives a zero threshold, so in either case the
        // routine runs.
        if (durationCheckType == 2) {
            long time = System.currentTimeMillis();
            RoutineDatabase routineDatabase = this.routineDatabase;

            // Get period for routine
            String query = new StringBuilder("select ").append(RoutineDatabase.Field.PDC_PERIOD).append(" FROM ").append("routines").append(" WHERE ").append(RoutineDatabase.Field.NAME).append(" = ? AND ").append(RoutineDatabase.Field.PDC_PERIOD.name()).append(" IS NOT NULL").append(" LIMIT 1").toString();
            Cursor cursor = routineDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(routineName)});
            long period = -1L;
            if (cursor.moveToFirst()) {
                period = cursor.getLong(0);
            }
            cursor.close();

            // Get lastRun
            long lastRun = -1L;
            // Without a LIMIT, only the first returned row is read.
            query = new StringBuilder("select ").append(RoutineDatabase.Field.LAST_RUN).append(" FROM ").append("routines").append(" WHERE ").append(RoutineDatabase.Field.NAME).append(" = ? AND ").append(RoutineDatabase.Field.LAST_RUN.name()).append(" IS NOT NULL").toString();
            cursor = routineDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(routineName)});
            if (cursor.moveToFirst()) {
                lastRun = cursor.getLong(0);
            }
            cursor.close();

            boolean shouldUseThreshold = period > 60000L;
            long threshold = shouldUseThreshold ? duplicationThreshold : 0;
            long diff = time - lastRun;
            boolean shouldRun = diff >= threshold;
            if (!shouldRun) {
                return;
            }
        }

        // The events are memoized per routine. The first one with no related measurement marks the
        // routine as waiting for it, starts monitoring it and returns without running.
        // Measurements run only when every listed event already has a related measurement.
        List<ScheduleManager.Event> events = eventsByRoutine.get(routineName);
        if (events == null) {
            List<ScheduleManager.Event> eventsToWaitFor = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            Cursor cursor = database.rawQuery(new StringBuilder("select ").append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ").append(RoutineDatabase.Field.NAME).append("=? and ").append(RoutineDatabase.Field.IS_WAITING).append(">=0").toString(), new String[]{String.valueOf(routineName)});
            if (cursor.moveToFirst()) {
                do {
                    eventsToWaitFor.add(ScheduleManager.Event.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            eventsByRoutine.put(routineName, eventsToWaitFor);
            events = eventsToWaitFor;
        }
        for (ScheduleManager.Event event2 : events) {
            if (!scheduleManager.hasMeasurementRelatedToEvent2(event2)) {
                routineDatabase.setRoutineWaitingState2(routineName, event2, true);
                event2.startMonitoring();
                return;
            }
        }
        List<MeasurementInstruction> measurementsToRun = this.cachedMeasurements.get(routineName);
        boolean getMeasurementsFromDatabase = measurementsToRun == null || measurementsToRun.isEmpty();
        // Routines named video and video_wifi are always read again, because their instructions
        // depend on the current provider record.
        if (routineName.equals("video") || routineName.equals("video_wifi")) {
            getMeasurementsFromDatabase = true;
        }

        if (getMeasurementsFromDatabase) {
            SQLiteDatabase database = routineDatabase.getDatabase();
            measurementsToRun = new ArrayList<>();
            StringBuilder queryBuilder = new StringBuilder("select ");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append(", ");
            queryBuilder.append(RoutineDatabase.Field.MEASUREMENT);
            queryBuilder.append(", ");
            queryBuilder.append(RoutineDatabase.Field.SAVE);
            queryBuilder.append(" from ");
            queryBuilder.append("routines");
            queryBuilder.append(" where (");
            queryBuilder.append(RoutineDatabase.Field.EVENT);
            queryBuilder.append(" = '");
            queryBuilder.append(ScheduleManager.Event.PERIODIC);
            queryBuilder.append("' or ");
            queryBuilder.append(RoutineDatabase.Field.EVENT);
            queryBuilder.append(" = '");
            queryBuilder.append(ScheduleManager.Event.ONE_SHOT);
            queryBuilder.append("') and ");
            queryBuilder.append(RoutineDatabase.Field.NAME);
            queryBuilder.append(" = ?");
            queryBuilder.append("  and ");
            queryBuilder.append(RoutineDatabase.Field.MEASUREMENT);
            queryBuilder.append(" is not null  and (");
            queryBuilder.append(RoutineDatabase.Field.INTERRUPTED);
            queryBuilder.append(" <> 1 or ");
            queryBuilder.append(RoutineDatabase.Field.INTERRUPTED);
            queryBuilder.append(" is null );");

            Cursor cursor = database.rawQuery(queryBuilder.toString(), new String[]{String.valueOf(routineName)});
            if (cursor.moveToFirst()) {
                do {
                    MeasurementManager.MeasurementClass measurementClass = routineDatabase.parseMeasurementClass(cursor.getString(1));
                    boolean shouldSave = cursor.getInt(2) == 1;
                    // Video test classes are swapped for the measurement whose entry in
                    // videoTestNames matches the current provider name. If no entry matches, the
                    // targeted instruction is built with a null class.
                    if (RoutineDatabase.videoTestClasses.contains(measurementClass)) {
                        MeasurementManager.MeasurementClass adjustedMeasurementClass;
                        ConfigHolder configHolder = ConfigHolder.getInstance();
                        final ProviderRecord providerRecord = configHolder.getRecord(configHolder.getKey());
                        String virtualMeasurementTypeToQuery = providerRecord.providerName;
                        Iterator<Map.Entry<Measurement, String>> it = ConfigHolder.videoTestNames.entrySet().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                adjustedMeasurementClass = null;
                                break;
                            }
                            Map.Entry<Measurement, String> entry = it.next();
                            if (entry.getValue().equals(virtualMeasurementTypeToQuery)) {
                                adjustedMeasurementClass = entry.getKey().getType();
                                break;
                            }
                        }

                        TargetedMeasurementInstruction targetedInstruction = new TargetedMeasurementInstruction(adjustedMeasurementClass, shouldSave, providerRecord);
                        targetedInstruction.name = routineName;
                        measurementsToRun.add(targetedInstruction);
                    } else if (measurementClass != null) {
                        measurementsToRun.add(new MeasurementInstruction(cursor.getString(0), measurementClass, shouldSave));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Stored per routine; for the video routines this entry is overwritten on each call.
            this.cachedMeasurements.put(routineName, measurementsToRun);
        }
        for (MeasurementInstruction measurement : measurementsToRun) {
            // Under method 2 the check has already passed, so `runIfNotDuplicate` takes its
            // direct-run branch.
            runIfNotDuplicate(measurement, durationCheckType, duplicationThreshold);
        }
    }

    /**
     * Start stop continuous monitors.
     *
     * @param routineDatabase the database
     * @param status          the status
     */
    public void startStopContinuousMonitors2(RoutineDatabase routineDatabase, RoutineDatabase.InterruptedState status) {
        StringBuilder queryBuilder = new StringBuilder();

        // INTERRUPTED picks routines whose rows are all interrupted (min = 1). The other state
        // picks routines with no interrupted row (max 0 or null). A routine with mixed 0 and 1
        // rows matches neither.
        if (status == RoutineDatabase.InterruptedState.INTERRUPTED) {
            queryBuilder.append(" having (");
            queryBuilder.append("min(").append(RoutineDatabase.Field.INTERRUPTED).append(")=1");
            queryBuilder.append(" and ");
            queryBuilder.append("min(").append(RoutineDatabase.Field.INTERRUPTED).append(")");
            queryBuilder.append(" is not null");
            queryBuilder.append(") ");
        } else {
            queryBuilder.append(" having (");
            queryBuilder.append("max(").append(RoutineDatabase.Field.INTERRUPTED).append(")=0");
            queryBuilder.append(" or ");
            queryBuilder.append("max(").append(RoutineDatabase.Field.INTERRUPTED).append(")");
            queryBuilder.append(" is  null");
            queryBuilder.append(") ");
        }

        List<MeasurementInstruction> runningRoutines = routineDatabase.getListenerRoutines(queryBuilder.toString());
        for (MeasurementInstruction instruction : runningRoutines) {
            // As in `clearAllRoutines`, each listener routine's measurement is cast to
            // ListenerProvider.
            ListenerProvider datacollectionMeasurement = (ListenerProvider) instruction.measurement;
            for (ContinuousMonitor datacollectionListener : datacollectionMeasurement.getRequiredListeners()) {
                if (status == RoutineDatabase.InterruptedState.NOT_INTERRUPTED) {
                    datacollectionListener.start();
                } else if (status == RoutineDatabase.InterruptedState.INTERRUPTED) {
                    datacollectionListener.stop();
                } else {
                    // Any other state throws, but only once at least one listener is found; with
                    // no matching routines the method returns quietly.
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }
    }
    //endregion
}
