/*
 * Runs a fixed set of sub-measurements together and merges their results into one NamedRecord per
 * telephony manager. perform starts every step. A timer then fires after the longest step's
 * required time, builds the records, optionally inserts each one into the composite table, keeps
 * the first as latestResult, and notifies the static collectors and the finish listeners. Two
 * static fields shared by every instance let a run whose time result and instruction name match
 * the last recorded run be skipped. update hands an id range to the day and hour aggregation
 * routines and then deletes it; getCursor reads the lowest-id rows.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import app.config.ConfigHolder;
import app.telephony.NetworkSource;
import app.telephony.Task;
import app.measurement.collect.BatteryMeasurement;
import app.measurement.collect.CallStateMeasurement;
import app.measurement.collect.CellInfoMeasurement;
import app.measurement.collect.WifiOnOffMeasurement;
import app.measurement.collect.DataUsageMeasurement;
import app.measurement.collect.DataUsageMeasurement2;
import app.measurement.collect.FiveGFieldsMeasurement;
import app.measurement.collect.GravityMeasurement;
import app.measurement.collect.HumidityMeasurement;
import app.measurement.collect.LastPublicIpMeasurement;
import app.measurement.collect.LightMeasurement;
import app.measurement.collect.LocationMeasurement2;
import app.measurement.collect.NetworkCapabilitiesMeasurement;
import app.measurement.collect.PermissionMeasurement;
import app.measurement.collect.PressureMeasurement;
import app.measurement.collect.ProximityMeasurement;
import app.measurement.collect.ScreenOnOffMeasurement;
import app.measurement.collect.ServiceStateMeasurement;
import app.measurement.collect.SignificantMotionMeasurement;
import app.measurement.collect.EsimStatusMeasurement;
import app.measurement.collect.StepOccurredGatedMeasurement;
import app.measurement.collect.SubscriptionMeasurement;
import app.measurement.collect.SystemStatusMeasurement;
import app.measurement.collect.TelephonyDisplayInfoMeasurement;
import app.measurement.collect.TemperatureMeasurement;
import app.measurement.collect.TimeMeasurement;
import app.measurement.collect.WifiConnectedMeasurement;
import app.measurement.collect.WifiMeasurement;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.Measurement;
import app.measurement.contracts.ResultCollector;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import app.measure.phone.ContinuousMonitor;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import app.sdk.results.MeasurementResult;
import app.sdk.helpers.AppContextHolder;

public class CompositeMeasurement extends FinishListenerBase implements ResultMeasurement, TelephonyMeasurement, ListenerProvider, DataSource {

    /**
     * Shared by every instance: the instruction name and time result of the last run that was
     * recorded, compared at the start of each timer run to skip a repeat.
     */
    public static String lastTargetName = "";
    public static long lastTimestamp = 0;
    /**
     * CopyOnWriteArraySet iterates in insertion order, so steps are started and merged in the
     * order the constructor adds them, and the timer thread can iterate while other threads read
     * the set.
     */
    public final Set<ResultMeasurement> measurementSteps;
    public MeasurementInstruction instruction;
    public NamedRecord latestResult;
    /**
     * Per-manager records of the latest run; the timer swaps in a fresh map each run, and
     * getResultsByTelephony creates a one-entry map if no run has done so yet.
     */
    public Map<TelephonyManager, MeasurementResult> telephonyResults;
    /**
     * Returns the 1000 rows with the lowest _id, so later rows only show up once update has
     * deleted earlier ones.
     */
    public final String selectQuery = "select * from " + getQuery() + " order by _id asc limit " + 1000;
    /**
     * Static and shared across instances; each recorded run passes them latestResult, while a
     * skipped repeat run does not call them.
     */
    public static final Set<ResultCollector> finishListeners2 = new CopyOnWriteArraySet<>();

    public CompositeMeasurement() {
        measurementSteps = new CopyOnWriteArraySet<>();
        measurementSteps.add(new LocationMeasurement2());
        measurementSteps.add(new CellInfoMeasurement());
        measurementSteps.add(new TimeMeasurement());
        measurementSteps.add(new WifiOnOffMeasurement());
        measurementSteps.add(new WifiConnectedMeasurement());
        measurementSteps.add(new LightMeasurement());
        measurementSteps.add(new FiveGFieldsMeasurement());
        measurementSteps.add(new HumidityMeasurement());
        measurementSteps.add(new ScreenOnOffMeasurement());
        measurementSteps.add(new WifiMeasurement());
        measurementSteps.add(new CallStateMeasurement());
        measurementSteps.add(new ServiceStateMeasurement());
        measurementSteps.add(new BatteryMeasurement());
        measurementSteps.add(new PressureMeasurement());
        measurementSteps.add(new SignificantMotionMeasurement());
        measurementSteps.add(new StepOccurredGatedMeasurement());
        measurementSteps.add(new SubscriptionMeasurement());
        measurementSteps.add(new TemperatureMeasurement());
        // Both data-usage steps get the configured target_dt_delta_interval, or 400 when the
        // settings lack that key.
        measurementSteps.add(new DataUsageMeasurement2(ConfigHolder.getInstance().config.settings.json.optInt("target_dt_delta_interval", 400)));
        measurementSteps.add(new ProximityMeasurement());
        measurementSteps.add(new GravityMeasurement());
        measurementSteps.add(new DataUsageMeasurement(ConfigHolder.getInstance().config.settings.json.optInt("target_dt_delta_interval", 400)));
        measurementSteps.add(new EsimStatusMeasurement());
        measurementSteps.add(new PermissionMeasurement());
        measurementSteps.add(new SystemStatusMeasurement());
        measurementSteps.add(new NetworkCapabilitiesMeasurement());
        measurementSteps.add(new LastPublicIpMeasurement());
        measurementSteps.add(new TelephonyDisplayInfoMeasurement());
    }

    @Override
    public String getQuery() {
        return "composite_measurements";
    }

    @Override
    public NetworkSource getNetworkSource() {
        return MeasurementDatabase.getInstance();
    }

    /**
     * i and i2 are an inclusive _id range, min then max; min above max throws before any table is
     * touched, and the composite rows are deleted only after all four aggregation calls and
     * prunes.
     */
    @Override
    public void update(int i, int i2) {
        MeasurementDatabase database = MeasurementDatabase.getInstance();
        SQLiteDatabase db = MeasurementDatabase.database;
        if (i > i2) {
            throw new IllegalStateException("updateAggregateDbs: min>max");
        }
        database.aggregateNetworkData(db, i, i2, "network_type_day", MeasurementDatabase.Timeframe.DAY);
        database.aggregateNetworkData(db, i, i2, "network_type_hour", MeasurementDatabase.Timeframe.HOUR);
        MeasurementDatabase.aggregateDataUsage(db, i, i2, "data_use_day", MeasurementDatabase.Timeframe.DAY);
        MeasurementDatabase.aggregateDataUsage(db, i, i2, "data_use_hour", MeasurementDatabase.Timeframe.HOUR);
        // Day tables are pruned with 86,400,000 (24 × 3,600,000) and hour tables with 3,600,000.
        database.pruneOldRows("network_type_day", 86400000L);
        database.pruneOldRows("network_type_hour", 3600000L);
        database.pruneOldRows("data_use_day", 86400000L);
        database.pruneOldRows("data_use_hour", 3600000L);
        // getInstance() makes sure the database is open
        MeasurementDatabase.getInstance();
        SQLiteDatabase db2 = MeasurementDatabase.database;
        String deleteQuery = "delete from " + getQuery() + " where " + "_id" + "<=" + i2 + " and " + "_id" + ">=" + i;
        // For update(5, 9) rows 5 through 9 go; a failing delete is swallowed, so the rows stay
        // and the call still returns normally.
        try {
            db2.execSQL(deleteQuery);
        } catch (Exception e) {
        }
    }

    @Override
    public Cursor getCursor() {
        MeasurementDatabase.getInstance();
        return MeasurementDatabase.database.rawQuery(selectQuery, null);
    }

    /**
     * Reads instruction.name, so perform must have run first. Telephony-aware steps contribute
     * their entry for the given manager, the others their single result, and null results are left
     * out. Children are keyed by result class, so if two steps yield the same class, the one
     * iterated later wins.
     */
    public final NamedRecord buildResult(TelephonyManager telephonyManager) {
        NamedRecord.RecordBuilder cv = new NamedRecord.RecordBuilder();
        cv.name = instruction.name;
        for (ResultMeasurement resultMeasurement : measurementSteps) {
            MeasurementResult measurementResult;
            if (TelephonyMeasurement.class.isAssignableFrom(resultMeasurement.getClass())) {
                measurementResult = ((TelephonyMeasurement) resultMeasurement).getResultsByTelephony().get(telephonyManager);
            } else {
                measurementResult = resultMeasurement.retrieveResult();
            }
            if (measurementResult != null) {
                cv.children.put(measurementResult.getClass(), measurementResult);
            }
        }
        return new NamedRecord(cv);
    }

    /**
     * The HashSet keeps one copy of a monitor that several steps ask for, by its equals.
     */
    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        HashSet<ContinuousMonitor> set = new HashSet<>();
        Iterator<ResultMeasurement> it = measurementSteps.iterator();
        while (it.hasNext()) {
            Measurement measurement = it.next();
            if (measurement instanceof ListenerProvider) {
                set.addAll(((ListenerProvider) measurement).getRequiredListeners());
            }
        }
        return set;
    }

    /**
     * Maximum over all steps, used as the timer delay; for steps needing 2000, 5000 and 0 it
     * returns 5000.
     */
    @Override
    public int getTimeRequired() {
        int i = -1;
        for (Measurement measurement : measurementSteps) {
            int i2;
            int timeRequired = measurement.getTimeRequired();
            if (i < timeRequired) {
                i2 = timeRequired;
            } else {
                i2 = i;
            }
            i = i2;
        }
        return i;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE;
    }

    /**
     * Maps the default phone TelephonyManager to latestResult as it is at that moment (null before
     * any run); the entry is not refreshed later, only replaced when the timer builds a new map.
     */
    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephony() {
        if (telephonyResults == null) {
            telephonyResults = new HashMap<>();
            TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.appContext.getSystemService("phone");
            telephonyResults.put(telephonyManager, latestResult);
        }
        return telephonyResults;
    }

    /**
     * The instruction is stored before the steps start, so the timer task and buildResult can read
     * it. Each call then schedules a one-shot task on a new Timer after getTimeRequired
     * milliseconds, giving each step its requested time before results are collected; a later call
     * replaces instruction for any task still pending.
     */
    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        instruction = measurementInstruction;
        for (ResultMeasurement measurement : measurementSteps) {
            measurement.perform(measurementInstruction);
        }
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                if (instruction == null) {
                    throw new IllegalStateException("Was perform not called?");
                }
                telephonyResults = new HashMap<>();
                long body;
                List<TelephonyManager> allTelephonyManagers = Task.INSTANCE.getTelephonyManagers(AppContextHolder.appContext);
                if (!allTelephonyManagers.isEmpty()) {
                    // The first manager's record supplies the run's key time, and a missing
                    // TimeMeasurementResult child throws here. With no managers the key is 0 and
                    // no records are built.
                    body = ((TimeMeasurementResult) buildResult(allTelephonyManagers.get(0)).children.get(TimeMeasurementResult.class)).time;
                } else {
                    body = 0;
                }
                String targetName = instruction.name;
                // Nothing new since the last run
                if (body == lastTimestamp && targetName.equals(lastTargetName)) {
                    // Example: a run recorded time T under name N; a new run of N whose time step
                    // still reports T only notifies the finish listeners, with no insert, no
                    // collector call and latestResult unchanged.
                    notifyFinished();
                    return;
                }
                lastTimestamp = body;
                lastTargetName = targetName;
                boolean first = true;
                for (TelephonyManager telephonyManager : allTelephonyManagers) {
                    NamedRecord record = buildResult(telephonyManager);
                    telephonyResults.put(telephonyManager, record);
                    // Each record becomes one row made of the semi-variable values followed by the
                    // record's own fields; SQLiteDatabase.insert returns -1 on failure rather than
                    // throwing, and that result is not checked.
                    if (instruction.saveToDb) {
                        MeasurementDatabase.getInstance();
                        ContentValues contentValues = new ContentValues();
                        AppContextHolder.putSemiVariableValues(contentValues);
                        record.fillContentValues(contentValues);
                        MeasurementDatabase.database.insert(getQuery(), null, contentValues);
                    }
                    // The first SIM's record becomes the latest result
                    if (first) {
                        latestResult = record;
                        first = false;
                    }
                }
                // Collectors get the first manager's record; with no managers, latestResult keeps
                // the previous run's value, null if there was none.
                for (ResultCollector collector : CompositeMeasurement.finishListeners2) {
                    collector.onResult(latestResult);
                }
                notifyFinished();
            }
        }, getTimeRequired());
    }

    @Override
    public MeasurementResult retrieveResult() {
        return latestResult;
    }
}
