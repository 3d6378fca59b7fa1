/*
 * Starts and stops routine triggers, and links monitored device events to their monitors and
 * measurements. startInstruction and cancelInstruction2 branch on the kind of trigger. Periodic
 * triggers under one minute go to a job or a java.util.Timer, longer periodic and one-shot
 * triggers become AlarmManager alarms whose trigger times are kept in AlarmStore, and any other
 * trigger is handed to its monitorable's startMonitoring or stopMonitoring. The nested Event enum
 * is one such monitorable: each constant looks up its monitor singleton on every start or stop,
 * and a static block links complementary pairs and gives each pair one shared measurement.
 * hasMeasurementRelatedToEvent2 runs an event's measurement and checks whether the result maps
 * back to that same event.
 */
package com.raltatia.datacollection.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import core.collection.sdk.schedules.BaseRoutinesRefresher;
import core.collection.sdk.schedules.DialogHost;
import core.collection.sdk.schedules.ManifestReceiver;
import app.schedule.OneShotTrigger;
import app.schedule.PeriodicTrigger;
import app.schedule.RoutineTrigger;
import core.collection.sdk.schedules.TimeBasedTrigger;
import core.collection.sdk.schedules.monitors.CallEndedMonitor;
import core.collection.sdk.schedules.monitors.CallStartedMonitor;
import core.collection.sdk.schedules.monitors.DataTransferOffMonitor;
import core.collection.sdk.schedules.monitors.DataTransferOnMonitor;
import core.collection.sdk.schedules.monitors.LocationState;
import core.collection.sdk.schedules.monitors.MotionMonitor;
import core.collection.sdk.schedules.monitors.ScanGate;
import core.collection.sdk.schedules.monitors.ScreenOffMonitor;
import core.collection.sdk.schedules.monitors.ScreenOnMonitor;
import core.collection.sdk.schedules.monitors.SensorState;
import core.collection.sdk.schedules.monitors.ShutdownMonitor;
import core.collection.sdk.schedules.monitors.WifiConnectedMonitor;
import core.collection.sdk.schedules.monitors.WifiOffMonitor;
import core.collection.sdk.schedules.monitors.WifiOnMonitor;
import n.c.a.q.schedule.AlarmStore;
import n.c.a.q.schedule.ReceiverTask;
import sdk.data.collection.util.SendUtils;
import app.sdk.helpers.AppContextHolder;

public class ScheduleManager {

    /**
     * A null event counts as related and EMPTY as unrelated. Any other event must have a non-null
     * measurement, which the static block below sets only for the eighteen events in complement
     * pairs. Because a pair shares one measurement, only one side can match a given result: if the
     * result maps to SCREEN_OFF, SCREEN_OFF gives true and SCREEN_ON gives false.
     */
    public boolean hasMeasurementRelatedToEvent2(Event event) {
        if (event == null) {
            return true;
        }

        if (event == Event.EMPTY) {
            return false;
        }

        ResultMeasurement resultMeasurement = event.measurement;
        // The shared instruction is created on the first call and reused by every later call.
        if (MeasurementInstruction.shared == null) {
            MeasurementInstruction.shared =
                    new MeasurementInstruction("empty", MeasurementManager.MeasurementClass.EMPTY, false);
        }
        resultMeasurement.perform(MeasurementInstruction.shared);
        ScheduleManagerEvents scheduleManagerEvent = resultMeasurement.retrieveResult().getScheduleEvents();
        // A result that carries no schedule event cannot match any event.
        if (scheduleManagerEvent == null) {
            return false;
        }

        Event correspondingEvent = Event.mapFromScheduleManagerEvent(scheduleManagerEvent);
        String logMsg = "hasMeasurementRelatedToEvent() correspondingEvent: " + correspondingEvent +
                " From measurement: " + resultMeasurement;
        // An identity comparison is enough here because enum constants are singletons.
        return correspondingEvent == event;
    }

    public boolean hasMeasurementRelatedToEventName(String eventName) {
        // valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null, so the called method's null branch is never reached from
        // here.
        Event event = Event.valueOf(eventName);
        return hasMeasurementRelatedToEvent2(event);
    }

    /**
     * For the alarm-based triggers, a trigger time already saved in AlarmStore under the routine
     * name is reused. A repeated call therefore keeps the earlier schedule instead of counting
     * initialDelay again from now.
     */
    public void startInstruction(RoutineTrigger monitorInstruction) {

        // Used only in the last branch, for triggers that are neither periodic nor one-shot.
        DialogHost scheduler = monitorInstruction.monitorable;
        if (monitorInstruction instanceof PeriodicTrigger) {

            PeriodicReceiver receiver = PeriodicReceiver.getInstance();
            PeriodicTrigger periodicTrigger = (PeriodicTrigger) monitorInstruction;
            // Intervals under one minute run through a job or a timer instead of the AlarmManager
            if (periodicTrigger.interval < 60000L) {
                // Taking the job path first calls cancelTimer for this routine name. The job
                // itself is scheduled only on API level 26 and above.
                if (SendUtils.isJobSchedulerSupported()) {
                    receiver.cancelTimer(periodicTrigger.routineName);
                    if (Build.VERSION.SDK_INT >= 26) {
                        PeriodicJobService.schedule(AppContextHolder.appContext, periodicTrigger);
                    }
                } else {
                    // On the fallback path, any job for this trigger is cancelled first. A Timer
                    // then fires the receiver through ReceiverTask after initialDelay milliseconds
                    // and every interval milliseconds after that.
                    receiver.cancelJob(periodicTrigger);
                    String routineName = periodicTrigger.routineName;
                    Intent intent = new Intent(AppContextHolder.appContext, PeriodicReceiver.class)
                            .putExtra("EXTRAS_ROUTINE_NAME", routineName);
                    long initialDelay = periodicTrigger.initialDelay;
                    long interval = periodicTrigger.interval;
                    Timer timer = new Timer();
                    timer.schedule(new ReceiverTask(receiver, intent), initialDelay, interval);
                    // cancelTimer runs only after the new timer is already scheduled, and before
                    // the new timer is stored under the same name.
                    receiver.cancelTimer(routineName);
                    // The map is static and shared, so the put is made while holding its monitor.
                    synchronized (PeriodicReceiver.timers) {
                        PeriodicReceiver.timers.put(routineName, timer);
                    }
                }
            } else {
                AlarmStore alarmStore = AlarmStore.getInstance();
                // A positive value is the trigger time saved by an earlier call; zero or less
                // means nothing has been saved yet.
                long triggerAt = alarmStore.getLastCreateTime(periodicTrigger.routineName);
                if (triggerAt > 0L) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (triggerAt < currentTimeMillis) {
                        // Move a past trigger time forward to the next interval after now
                        long interval = periodicTrigger.interval;
                        // The interval is at least 60000 in this branch, so the division cannot be
                        // by zero. Example: with a stored time of 1000, now at 4500 and an
                        // interval of 1000, this gives 3500/1000+1 = 4 intervals and a trigger of
                        // 5000. A now of exactly 4000 also yields 5000, so the result always lies
                        // strictly after now.
                        long elapsedIntervals = (currentTimeMillis - triggerAt) / interval + 1L;
                        triggerAt += elapsedIntervals * interval;
                    }
                } else {
                    long initialDelay = periodicTrigger.initialDelay;
                    triggerAt = initialDelay + System.currentTimeMillis();
                }
                // Saving the adjusted time lets the next call start from it rather than from the
                // older value.
                alarmStore.saveAlarm(periodicTrigger.routineName, triggerAt);
                String alarmMsg = "setAlarmsForIntent() called with: instruction = [" + periodicTrigger
                        + "], triggerAt = [" + triggerAt + "]";
                // cancelInstruction2 cancels through this same lookup with the same routine name.
                PendingIntent pendingIntent = PeriodicReceiver.getPendingIntent(periodicTrigger.routineName);
                AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext
                        .getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    try {
                        // An inexact repeating alarm lets the system shift deliveries. If a
                        // SecurityException is caught, the trigger time stays saved in AlarmStore
                        // but no alarm is set.
                        alarmManager.setInexactRepeating(1, triggerAt, periodicTrigger.interval, pendingIntent);
                    } catch (SecurityException ignored) {
                        // the alarm could not be set; ignored
                    }
                }
            }

        } else if (monitorInstruction instanceof OneShotTrigger) {

            OneShotReceiver receiver = OneShotReceiver.getInstance();
            OneShotTrigger oneShotTimer = (OneShotTrigger) monitorInstruction;
            // A routine the receiver already reports as scheduled is left alone, so repeated calls
            // do not re-arm it.
            if (!receiver.isScheduled(oneShotTimer.routineName)) {
                long initialDelay = oneShotTimer.initialDelay;
                String routineName = oneShotTimer.routineName;
                // Intent.filterEquals ignores extras, so the data URI is what keeps each routine's
                // intent distinct. Without it, routines sharing request code 2020 would share one
                // PendingIntent.
                Intent intent = new Intent(AppContextHolder.appContext, OneShotReceiver.class)
                        .putExtra("EXTRAS_ROUTINE_NAME", routineName)
                        .setData(Uri.fromParts("routine", routineName, null));
                AlarmStore alarmStore = AlarmStore.getInstance();
                long currentTimeMillis = System.currentTimeMillis();
                long triggerAt = alarmStore.getLastCreateTime(routineName);
                // With no saved time, the alarm is due initialDelay after now; for example, a
                // delay of 30000 at time T gives T+30000.
                if (triggerAt <= 0L) {
                    triggerAt = initialDelay + currentTimeMillis;
                } else if (triggerAt <= currentTimeMillis) {
                    receiver.cancelAlarm(intent);
                    receiver.handleExpiredAlarm(routineName);
                    return;
                }
                // A saved time that is still in the future is written back unchanged and set
                // again.
                alarmStore.saveAlarm(routineName, triggerAt);
                AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext
                        .getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    PendingIntent broadcast = PendingIntent.getBroadcast(AppContextHolder.appContext, 2020, intent, 134217728);
                    try {
                        // A SecurityException is caught here, which leaves the trigger time saved
                        // but no alarm set.
                        alarmManager.set(1, triggerAt, broadcast);
                    } catch (SecurityException ignored) {
                        // the alarm could not be set; ignored
                    }
                }
            }

        } else {

            // When the monitorable is an Event, this call ends in Event.startMonitoring.
            scheduler.startMonitoring();

        }
    }

    /**
     * Each branch undoes the matching branch of startInstruction, chosen by the same interval and
     * JobScheduler checks, so a change to those rules in one method needs the same change in the
     * other. The trigger times saved in AlarmStore are not touched here.
     */
    public void cancelInstruction2(RoutineTrigger routineTrigger) {

        DialogHost dialogHost = routineTrigger.monitorable;
        if (routineTrigger instanceof PeriodicTrigger) {
            PeriodicReceiver receiver = PeriodicReceiver.getInstance();
            PeriodicTrigger periodicTrigger = (PeriodicTrigger) routineTrigger;
            // Intervals under one minute run through a job or a timer instead of the AlarmManager
            if (periodicTrigger.interval < 60000L) {
                if (SendUtils.isJobSchedulerSupported()) {
                    receiver.cancelJob(periodicTrigger);
                } else {
                    receiver.cancelTimer(periodicTrigger.routineName);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext
                        .getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    // The PendingIntent comes from the same lookup that startInstruction used when
                    // it set the alarm.
                    alarmManager.cancel(PeriodicReceiver.getPendingIntent(periodicTrigger.routineName));
                }
            }

        } else if (routineTrigger instanceof OneShotTrigger) {
            OneShotReceiver receiver = OneShotReceiver.getInstance();
            OneShotTrigger oneShotTrigger = (OneShotTrigger) routineTrigger;
            String routineName = oneShotTrigger.routineName;
            // The rebuilt intent has the same component and data URI as the one built in
            // startInstruction, and those are what the match depends on; extras play no part in
            // it.
            receiver.cancelAlarm(new Intent(AppContextHolder.appContext, OneShotReceiver.class)
                    .putExtra("EXTRAS_ROUTINE_NAME", routineName)
                    .setData(Uri.fromParts("routine", routineName, null)));
        } else {

            dialogHost.stopMonitoring();
        }
    }

    /**
     * Implementing DialogHost lets an event act as a trigger's monitorable, so the last branch of
     * startInstruction and cancelInstruction2 lands in this enum.
     */
    public enum Event implements DialogHost {

        /**
         * EMPTY has no scheduler type. It is the fallback of mapFromScheduleManagerEvent, it is
         * left out of the manifest receiver set, and it makes checkInstantiated throw.
         */
        EMPTY(null),

        /**
         * ONE_SHOT and PERIODIC look up no monitor; they are scheduled through the alarm paths of
         * startInstruction instead.
         */
        ONE_SHOT(OneShotReceiver.class),
        PERIODIC(PeriodicReceiver.class),

        REFRESH_BASE_ROUTINES(BaseRoutinesRefresher.class),
        SCREEN_ON(ScreenOnMonitor.class),
        SCREEN_OFF(ScreenOffMonitor.class),
        BATTERY_LOW(BatteryLowReceiver.class),
        BATTERY_OKAY(BatteryOkayReceiver.class),
        WIFI_ON(WifiOnMonitor.class),
        WIFI_OFF(WifiOffMonitor.class),
        WIFI_CONNECTED(WifiConnectedMonitor.class),
        WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),
        CALL_STARTED(CallStartedMonitor.class),
        CALL_ENDED(CallEndedMonitor.class),
        SIGNIFICANT_MOTION(MotionMonitor.class),
        DEVICE_BOOT(BootReceiver.class),
        DEVICE_SHUTDOWN(ShutdownMonitor.class),
        HAS_RECENT_LOCATION(ScanGate.class),
        LACKS_RECENT_LOCATION(LocationState.class),
        POWER_CONNECTED(PowerConnectedReceiver.class),
        POWER_DISCONNECTED(PowerDisconnectedReceiver.class),
        SIGNIFICANT_LOCATION_AND_TIME_CHANGE(SensorState.class),
        INTENSIVE_DATA_TRANSFER_OFF(DataTransferOffMonitor.class),
        INTENSIVE_DATA_TRANSFER_ON(DataTransferOnMonitor.class);

        /**
         * checkInstantiated uses this class to pick the monitor singleton, and
         * isRegisteredInManifest and isTimeBased use it to test supertypes.
         */
        public final Class<? extends DialogHost> schedulerType;
        /**
         * Resolves schedulerType to its singleton monitor. ONE_SHOT and PERIODIC resolve to null
         * because they are driven by alarms, not monitors, and REFRESH_BASE_ROUTINES because the
         * SDK sends it itself. Any type not listed here, including a null type, throws.
         */
        private boolean checkInstantiated() {
            // ScreenOnMonitor is the only type whose instance is created here when its static
            // field is empty. The other types come from getInstance, a Holder or an INSTANCE
            // field.
            if (schedulerType == ScreenOnMonitor.class) {
                if (ScreenOnMonitor.instance == null) {
                    ScreenOnMonitor.instance = new ScreenOnMonitor();
                }
                eventMonitor = ScreenOnMonitor.instance;
            } else if (schedulerType == ScreenOffMonitor.class) {
                eventMonitor = ScreenOffMonitor.getInstance();
            } else if (schedulerType == BootReceiver.class) {
                eventMonitor = BootReceiver.getInstance();
            } else if (schedulerType == ShutdownMonitor.class) {
                eventMonitor = ShutdownMonitor.getInstance();
            } else if (schedulerType == BatteryLowReceiver.class) {
                eventMonitor = BatteryLowReceiver.getInstance();
            } else if (schedulerType == BatteryOkayReceiver.class) {
                eventMonitor = BatteryOkayReceiver.getInstance();
            } else if (schedulerType == WifiOffMonitor.class) {
                eventMonitor = WifiOffMonitor.Holder.INSTANCE;
            } else if (schedulerType == WifiOnMonitor.class) {
                eventMonitor = WifiOnMonitor.Holder.INSTANCE;
            } else if (schedulerType == WifiDisconnectedReceiver.class) {
                eventMonitor = WifiDisconnectedReceiver.getInstance();
            } else if (schedulerType == WifiConnectedMonitor.class) {
                eventMonitor = WifiConnectedMonitor.getInstance();
            } else if (schedulerType == CallStartedMonitor.class) {
                eventMonitor = CallStartedMonitor.getInstance();
            } else if (schedulerType == CallEndedMonitor.class) {
                eventMonitor = CallEndedMonitor.getInstance();
            } else if (schedulerType == MotionMonitor.class) {
                eventMonitor = MotionMonitor.getInstance();
            } else if (schedulerType == PowerConnectedReceiver.class) {
                eventMonitor = PowerConnectedReceiver.getInstance();
            } else if (schedulerType == PowerDisconnectedReceiver.class) {
                eventMonitor = PowerDisconnectedReceiver.getInstance();
            } else if (schedulerType == ScanGate.class) {
                eventMonitor = ScanGate.Holder.INSTANCE;
            } else if (schedulerType == LocationState.class) {
                eventMonitor = LocationState.INSTANCE;
            } else if (schedulerType == SensorState.class) {
                eventMonitor = SensorState.getInstance();
            } else if (schedulerType == PeriodicReceiver.class) {
                eventMonitor = null;
            } else if (schedulerType == DataTransferOffMonitor.class) {
                eventMonitor = DataTransferOffMonitor.Holder.INSTANCE;
            } else if (schedulerType == DataTransferOnMonitor.class) {
                eventMonitor = DataTransferOnMonitor.Holder.INSTANCE;
            } else if (schedulerType == OneShotReceiver.class || schedulerType == BaseRoutinesRefresher.class) {
                eventMonitor = null;
            } else {
                throw new IllegalArgumentException("Unknown scheduler type: " + schedulerType);
            }
            // This is always true whenever the method returns; callers ignore it and read
            // eventMonitor instead.
            return true;
        }
        /**
         * checkInstantiated overwrites this on every start or stop call; it stays null for events
         * that look up no monitor.
         */
        public DialogHost eventMonitor;
        /**
         * Run by hasMeasurementRelatedToEvent2. Both members of a complement pair hold the same
         * object, and events outside a pair keep null.
         */
        public ResultMeasurement measurement;

        Event(Class<? extends DialogHost> schedulerType) {
            this.schedulerType = schedulerType;
        }

        /**
         * A new set is built on each call by scanning every constant; EMPTY is left out because
         * its type is null.
         */
        public static Set<Event> getEventsWithManifestReceivers() {
            HashSet<Event> intendedEvents = new HashSet<>();
            for (Event candidateEvent : Event.values()) {
                if (candidateEvent.isRegisteredInManifest()) intendedEvents.add(candidateEvent);
            }

            return intendedEvents;
        }

        private boolean isRegisteredInManifest() {
            return schedulerType != null
                    && ManifestReceiver.class.isAssignableFrom(schedulerType);
        }

        public static Event mapFromScheduleManagerEvent(ScheduleManagerEvents scheduleManagerEvent) {
            // The mapping goes by position, not by name: ordinal 1 of the SDK enum gives ONE_SHOT,
            // and so on up to 23. Ordinal 0 and any ordinal above 23 give EMPTY. Reordering either
            // enum silently shifts the mapping, and a null argument throws NullPointerException.
            switch (scheduleManagerEvent.ordinal()) {
                case 1:
                    return ONE_SHOT;
                case 2:
                    return PERIODIC;
                case 3:
                    return REFRESH_BASE_ROUTINES;
                case 4:
                    return SCREEN_ON;
                case 5:
                    return SCREEN_OFF;
                case 6:
                    return BATTERY_LOW;
                case 7:
                    return BATTERY_OKAY;
                case 8:
                    return WIFI_ON;
                case 9:
                    return WIFI_OFF;
                case 10:
                    return WIFI_CONNECTED;
                case 11:
                    return WIFI_DISCONNECTED;
                case 12:
                    return CALL_STARTED;
                case 13:
                    return CALL_ENDED;
                case 14:
                    return SIGNIFICANT_MOTION;
                case 15:
                    return DEVICE_BOOT;
                case 16:
                    return DEVICE_SHUTDOWN;
                case 17:
                    return HAS_RECENT_LOCATION;
                case 18:
                    return LACKS_RECENT_LOCATION;
                case 19:
                    return POWER_CONNECTED;
                case 20:
                    return POWER_DISCONNECTED;
                case 21:
                    return SIGNIFICANT_LOCATION_AND_TIME_CHANGE;
                case 22:
                    return INTENSIVE_DATA_TRANSFER_OFF;
                case 23:
                    return INTENSIVE_DATA_TRANSFER_ON;
                default:
                    return EMPTY;
            }
        }

        static {
            // Complements must be linked before measurements are set, because setMeasurement
            // copies a measurement only to a complement that is already linked. Swapping the two
            // groups would leave SCREEN_OFF and the other second members without a measurement.
            SCREEN_ON.setComplement(SCREEN_OFF);
            BATTERY_LOW.setComplement(BATTERY_OKAY);
            WIFI_ON.setComplement(WIFI_OFF);
            DEVICE_BOOT.setComplement(DEVICE_SHUTDOWN);
            WIFI_CONNECTED.setComplement(WIFI_DISCONNECTED);
            CALL_STARTED.setComplement(CALL_ENDED);
            POWER_CONNECTED.setComplement(POWER_DISCONNECTED);
            HAS_RECENT_LOCATION.setComplement(LACKS_RECENT_LOCATION);
            INTENSIVE_DATA_TRANSFER_OFF.setComplement(INTENSIVE_DATA_TRANSFER_ON);

            // Each measurement reaches both events of its pair; for example, CALL_ENDED's
            // measurement is also stored on CALL_STARTED.
            SCREEN_ON.setMeasurement(MeasurementManager.MeasurementClass.SCREEN_ON_OFF);
            WIFI_ON.setMeasurement(MeasurementManager.MeasurementClass.WIFI_ON_OFF);
            WIFI_CONNECTED.setMeasurement(MeasurementManager.MeasurementClass.WIFI_CONNECTED);
            POWER_CONNECTED.setMeasurement(MeasurementManager.MeasurementClass.POWER_ON_OFF);
            DEVICE_BOOT.setMeasurement(MeasurementManager.MeasurementClass.DEVICE_ON_OFF);
            CALL_ENDED.setMeasurement(MeasurementManager.MeasurementClass.CALL_IN_OUT);
            HAS_RECENT_LOCATION.setMeasurement(MeasurementManager.MeasurementClass.CHECK_HAS_RECENT_LOCATION);
            BATTERY_LOW.setMeasurement(MeasurementManager.MeasurementClass.CHECK_BATTERY_LEVEL);
            INTENSIVE_DATA_TRANSFER_OFF.setMeasurement(MeasurementManager.MeasurementClass.CHECK_INTENSIVE_DATA_TRANSFER);
        }

        /**
         * The link goes both ways, so SCREEN_ON.complement is SCREEN_OFF and SCREEN_OFF.complement
         * is SCREEN_ON.
         */
        private void setComplement(Event complement) {
            this.complement = complement;
            complement.complement = this;
        }

        private void setMeasurement(ResultMeasurement measurement) {
            this.measurement = measurement;

            if (complement != null) {
                complement.measurement = measurement;
            }
        }

        /**
         * Null for every event outside the nine pairs linked in the static block.
         */
        public Event complement;

        /**
         * For events without a pair, such as ONE_SHOT, call hasComplement first to avoid the
         * exception.
         */
        public Event getComplement() {
            if (complement == null) {
                throw new IllegalArgumentException("This event does not have a complement");
            }

            return complement;
        }

        public boolean hasComplement() {
            return complement != null;
        }

        /**
         * True when the scheduler type extends or implements TimeBasedTrigger.
         */
        public boolean isTimeBased() {
            return TimeBasedTrigger.class.isAssignableFrom(schedulerType);
        }

        @Override
        public void startMonitoring() {
            // The monitor is looked up again on every call. An event without a monitor ends here
            // with no effect, and EMPTY throws inside checkInstantiated.
            checkInstantiated();
            if (eventMonitor == null) return;
            eventMonitor.startMonitoring();
        }

        @Override
        public void stopMonitoring() {

            // PERIODIC returns before the lookup; the lookup would give a null monitor anyway, so
            // the outcome matches the null check below.
            if (this == Event.PERIODIC) {
                return;
            }
            checkInstantiated();
            if (eventMonitor == null) return;
            eventMonitor.stopMonitoring();
        }
    }
}
