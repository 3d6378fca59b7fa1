/*
 * Holds per-app traffic counters and writes them as a data-usage row. getUidTrafficTotals reads
 * per-uid byte and packet counts through TrafficStats into a map keyed by SaveableField names.
 * Callers store such maps in previousTotals and currentTotals and set packageName and the start
 * and end times. fillContentValues then walks every SaveableField: getValue supplies totals from
 * currentTotals, getDelta supplies current minus previous, and both return null outside an SDK
 * range. The schedule event is always EMPTY.
 */
package com.raltatia.datacollection.measurements.base;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class AppDataUsageMeasurementResult implements MeasurementResult {
    public SparseArray<Map<String, Long>> currentUidStats;
    public SparseArray<Map<String, Long>> previousUidStats;
    public final Context context;
    public final ActivityManager activityManager;
    public Long startTime, endTime;
    public String packageName;
    public int uid;
    public Map<String, Long> previousTotals;
    public Map<String, Long> currentTotals;

    public AppDataUsageMeasurementResult(Context context, ActivityManager activityManager) {
        this.context = context;
        this.activityManager = activityManager;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * Bytes are always read, but packet counts only on API 12 and above, so maps built on older
     * devices lack the packet keys. TrafficStats gives UNSUPPORTED (-1) when a count is
     * unavailable, and that value is stored as is.
     */
    public final Map<String, Long> getUidTrafficTotals(int uid) {
        Map<String, Long> stats = new HashMap<>();

        stats.put(SaveableField.DT_APP_0_TOT_RX_BYTES.name(), TrafficStats.getUidRxBytes(uid));
        stats.put(SaveableField.DT_APP_0_TOT_TX_BYTES.name(), TrafficStats.getUidTxBytes(uid));

        // Every SDK-level check in this class first requires an SdkEnvironment instance and throws
        // NullPointerException otherwise, so the environment must be set up before building or
        // filling results.
        if (SdkEnvironment.getInstance() == null) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= 12) {
            stats.put(SaveableField.DT_APP_0_TOT_RX_PACKETS.name(), TrafficStats.getUidRxPackets(uid));
            stats.put(SaveableField.DT_APP_0_TOT_TX_PACKETS.name(), TrafficStats.getUidTxPackets(uid));
        }

        return stats;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        for (SaveableField field : SaveableField.values()) {
            Object value = null;

            switch (field) {
                case DT_APP_0_PACKAGE:
                    if (SdkEnvironment.getInstance() == null) {
                        throw new NullPointerException();
                    }
                    // Package and interval are written only up to API 23 (M), while totals and
                    // deltas stop after API 21 (LOLLIPOP). So on API 22 or 23 a row has a package
                    // and interval but null counters.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // Nop
                        value = null;
                    } else {
                        value = packageName;
                    }
                    break;

                case DT_APP_0_TOT_RX_BYTES:
                    value = getValue(SaveableField.DT_APP_0_TOT_RX_BYTES,
                            null,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_TOT_RX_PACKETS:
                    // Packet fields pass 12 as the minimum, which matches the API level from which
                    // getUidTrafficTotals adds packet keys.
                    value = getValue(SaveableField.DT_APP_0_TOT_RX_PACKETS,
                            12,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_TOT_TX_BYTES:
                    value = getValue(SaveableField.DT_APP_0_TOT_TX_BYTES,
                            null,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_TOT_TX_PACKETS:
                    value = getValue(SaveableField.DT_APP_0_TOT_TX_PACKETS,
                            12,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_DELTA_INTERVAL:
                    if (SdkEnvironment.getInstance() == null) {
                        throw new NullPointerException();
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // Nop
                        value = null;
                    } else if (endTime != null) {
                        // startTime must be set whenever endTime is, or unboxing throws
                        // NullPointerException; with start 1000 and end 61000 the interval is
                        // 60000.
                        value = endTime - startTime;
                    }
                    break;

                case DT_APP_0_DELTA_RX_BYTES:
                    value = getDelta(SaveableField.DT_APP_0_TOT_RX_BYTES,
                            null,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_DELTA_RX_PACKETS:
                    value = getDelta(SaveableField.DT_APP_0_TOT_RX_PACKETS,
                            12,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_DELTA_TX_BYTES:
                    value = getDelta(SaveableField.DT_APP_0_TOT_TX_BYTES,
                            null,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                case DT_APP_0_DELTA_TX_PACKETS:
                    value = getDelta(SaveableField.DT_APP_0_TOT_TX_PACKETS,
                            12,
                            Build.VERSION_CODES.LOLLIPOP);
                    break;

                default:
                    break;
            }

            AppContextHolder.putValue(values, field.getName(), value);
        }

        return values;
    }

    /**
     * Returns null when the device SDK is below minSdkVersion or above outDatedSdkVersion, or when
     * either map is missing; a null bound is not checked.
     */
    public final Long getDelta(SaveableField field, Integer minSdkVersion, Integer outDatedSdkVersion) {
        if (minSdkVersion != null) {
            if (SdkEnvironment.getInstance() == null) {
                throw new NullPointerException();
            }
            if (Build.VERSION.SDK_INT < minSdkVersion) {
                return null;
            }
        }

        if (outDatedSdkVersion != null) {
            if (SdkEnvironment.getInstance() == null) {
                throw new NullPointerException();
            }
            if (Build.VERSION.SDK_INT > outDatedSdkVersion) {
                return null;
            }
        }

        if (previousTotals == null || currentTotals == null) {
            return null;
        }

        // Both maps must hold the key, or unboxing a null throws NullPointerException. With
        // current RX 5000 and previous 3200 the delta is 1800, and a current value below the
        // previous one gives a negative result.
        return currentTotals.get(field.name()) - previousTotals.get(field.name());
    }

    /**
     * Applies the same SDK bounds as getDelta but reports the raw current total, or null when
     * currentTotals is unset or lacks the key.
     */
    public final Long getValue(SaveableField field, Integer minSdkVersion, Integer outDatedSdkVersion) {
        if (minSdkVersion != null) {
            if (SdkEnvironment.getInstance() == null) {
                throw new NullPointerException();
            }
            if (Build.VERSION.SDK_INT < minSdkVersion) {
                return null;
            }
        }

        if (outDatedSdkVersion != null) {
            if (SdkEnvironment.getInstance() == null) {
                throw new NullPointerException();
            }
            if (Build.VERSION.SDK_INT > outDatedSdkVersion) {
                return null;
            }
        }

        return currentTotals == null ? null : currentTotals.get(field.name());
    }

    /**
     * Adds RX and TX bytes as BigInteger so the sum of two large longs cannot overflow. Both byte
     * keys must be present, or unboxing null for BigInteger.valueOf throws.
     */
    public final BigInteger getTotalBytes(final Map<String, Long> totalMap) {
        final BigInteger totalRx = BigInteger.valueOf(totalMap.get(SaveableField.DT_APP_0_TOT_RX_BYTES.name()));
        final BigInteger totalTx = BigInteger.valueOf(totalMap.get(SaveableField.DT_APP_0_TOT_TX_BYTES.name()));

        return totalRx.add(totalTx);
    }

    /**
     * Column definitions for the row. fillContentValues writes them in declaration order, and the
     * four TOT names also serve as keys in the totals maps.
     */
    public enum SaveableField implements DbField {
        DT_APP_0_PACKAGE(3021000, String.class),
        DT_APP_0_TOT_RX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_RX_PACKETS(3021000, Long.class),
        DT_APP_0_TOT_TX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_TX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_INTERVAL(3021000, Long.class),
        DT_APP_0_DELTA_RX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_RX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_TX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_TX_PACKETS(3021000, Long.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
