/*
 * Holds data-usage counters for Wi‑Fi and cellular traffic and writes them out as one row of
 * database values. Callers fill the public Long fields, which come in pairs of a current reading
 * and a total, plus two interval timestamps. fillContentValues then walks every SaveableField
 * constant. It stores each total as it is and stores each delta as the current reading minus its
 * paired total, computed by difference. The constructor picks a CounterStrategy by Android API
 * level, and getDelta passes per-network, per-direction, per-kind delta requests to it; nothing in
 * this class calls getDelta, so counter readings reach the saved row only if they are copied into
 * the fields.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import internal.sdk.collection.measurements.core.CounterStrategy;
import internal.sdk.collection.measurements.core.NetworkStatsCounter;
import internal.sdk.collection.measurements.core.TrafficStatsCounter;
import internal.sdk.common.current.core.SdkCore;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Every numeric field is a boxed Long that stays null until set; a null on either side of a pair
 * makes that delta null instead of throwing.
 */
public class DataUsageMeasurementResult implements MeasurementResult {
    /**
     * Chosen once in the constructor and final, so the strategy stays the same for the life of
     * this result.
     */
    public final CounterStrategy counter;
    /**
     * Current reading for a delta column; for example, DT_DELTA_TX_BYTES_WIFI is saved as
     * txBytesWifi minus totalTxBytesWifi.
     */
    public Long txBytesWifi;
    public Long rxBytesWifi;
    public Long txBytesCell;
    public Long rxBytesCell;
    /**
     * Totals are saved directly in the DT_TOT_* columns and are also subtracted from the matching
     * current reading to produce each delta.
     */
    public Long totalTxBytesWifi;
    public Long totalRxBytesWifi;
    public Long totalTxBytesCell;
    public Long totalRxBytesCell;
    /**
     * Used only together with previousIntervalMs: DT_DELTA_INTERVAL saves current minus previous,
     * so 65000 and 5000 give 60000.
     */
    public Long currentIntervalMs;
    public Long previousIntervalMs;

    /**
     * Drop and packet counters follow the same pairing as the byte counters: each field here pairs
     * with the total field of the same name below.
     */
    public Long txDropsWifi;
    public Long txDropsCell;
    public Long txPacketsWifi;
    public Long txPacketsCell;
    public Long rxDropsWifi;
    public Long rxDropsCell;
    public Long rxPacketsWifi;
    public Long rxPacketsCell;

    public Long totalRxPacketsCell;
    public Long totalRxPacketsWifi;
    public Long totalTxPacketsCell;
    public Long totalTxPacketsWifi;
    public Long totalRxDropsCell;
    public Long totalRxDropsWifi;
    public Long totalTxDropsCell;
    public Long totalTxDropsWifi;

    /**
     * Returns the shared EMPTY instance rather than null.
     */
    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * NetworkType, Direction and CounterType are the three selectors passed to getDelta, giving 2
     * x 2 x 3 = 12 combinations the counter strategy can be asked for.
     */
    public enum NetworkType {
        CELL, WIFI
    }

    public enum Direction {
        TX, RX
    }

    public enum CounterType {
        BYTES, PACKETS, DROPPED
    }

    /**
     * Each constant's name() becomes its column key in fillContentValues, so renaming a constant
     * changes the stored key; all constants here share one version-added value.
     */
    public enum SaveableField implements DbField {
        // bytes
        DT_DELTA_TX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_RX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_TX_BYTES_CELL(3010000, Long.class),
        DT_DELTA_RX_BYTES_CELL(3010000, Long.class),
        DT_TOT_TX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_RX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_TX_BYTES_CELL(3010000, Long.class),
        DT_TOT_RX_BYTES_CELL(3010000, Long.class),

        DT_DELTA_INTERVAL(3010000, Integer.class),

        // packets
        DT_DELTA_TX_DROPS_WIFI(3010000,Long.class),
        DT_DELTA_TX_PACKETS_WIFI(3010000,Long.class),
        DT_DELTA_TX_DROPS_CELL(3010000,Long.class),
        DT_DELTA_TX_PACKETS_CELL(3010000,Long.class),
        DT_DELTA_RX_DROPS_WIFI(3010000,Long.class),
        DT_DELTA_RX_PACKETS_WIFI(3010000,Long.class),
        DT_DELTA_RX_DROPS_CELL(3010000,Long.class),
        DT_DELTA_RX_PACKETS_CELL(3010000,Long.class),

        DT_TOT_TX_DROPS_WIFI(3010000,Long.class),
        DT_TOT_TX_PACKETS_WIFI(3010000,Long.class),
        DT_TOT_TX_DROPS_CELL(3010000,Long.class),
        DT_TOT_TX_PACKETS_CELL(3010000,Long.class),
        DT_TOT_RX_DROPS_WIFI(3010000,Long.class),
        DT_TOT_RX_PACKETS_WIFI(3010000,Long.class),
        DT_TOT_RX_DROPS_CELL(3010000,Long.class),
        DT_TOT_RX_PACKETS_CELL(3010000,Long.class);

        public final Class type;
        public final int version;

        /**
         * Arguments arrive as (version, type); keep that order when adding a constant.
         */
        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    /**
     * Fails fast with a NullPointerException when SdkCore has no instance, before any counter is
     * created.
     */
    public DataUsageMeasurementResult() {
        if (SdkCore.getInstance() == null) {
            throw new NullPointerException();
        }
        // Android N (API 24) and later get NetworkStatsCounter; older releases fall back to
        // TrafficStatsCounter.
        boolean useNetworkStats = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        this.counter = useNetworkStats
                ? new NetworkStatsCounter()
                : new TrafficStatsCounter();
    }

    /**
     * Delegates entirely to the chosen counter; the returned value is not stored in any field of
     * this object.
     */
    public final Long getDelta(NetworkType networkType, Direction direction, CounterType counterType) {
        return counter.computeDelta(networkType, direction, counterType);
    }

    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        // Iterates in enum declaration order and writes one key per constant.
        for (SaveableField saveableField : SaveableField.values()) {
            String key = saveableField.getName();
            Long toSave;

            switch (saveableField) {
                // Delta cases subtract the total from the current reading; for example,
                // rxBytesCell 5000 and totalRxBytesCell 3200 save 1800, and a null in either field
                // saves null.
                case DT_DELTA_RX_BYTES_CELL:
                    toSave = difference(rxBytesCell, totalRxBytesCell);
                    break;
                case DT_DELTA_RX_BYTES_WIFI:
                    toSave = difference(rxBytesWifi, totalRxBytesWifi);
                    break;
                case DT_DELTA_TX_BYTES_CELL:
                    toSave = difference(txBytesCell, totalTxBytesCell);
                    break;
                case DT_DELTA_TX_BYTES_WIFI:
                    toSave = difference(txBytesWifi, totalTxBytesWifi);
                    break;
                case DT_DELTA_INTERVAL:
                    toSave = difference(currentIntervalMs, previousIntervalMs);
                    break;
                // Total cases store the field unchanged, including null.
                case DT_TOT_RX_BYTES_CELL:
                    toSave = totalRxBytesCell;
                    break;
                case DT_TOT_RX_BYTES_WIFI:
                    toSave = totalRxBytesWifi;
                    break;
                case DT_TOT_TX_BYTES_CELL:
                    toSave = totalTxBytesCell;
                    break;
                case DT_TOT_TX_BYTES_WIFI:
                    toSave = totalTxBytesWifi;
                    break;
                case DT_DELTA_TX_DROPS_WIFI:
                    toSave = difference(txDropsWifi, totalTxDropsWifi);
                    break;
                case DT_DELTA_TX_DROPS_CELL:
                    toSave = difference(txDropsCell, totalTxDropsCell);
                    break;
                case DT_DELTA_TX_PACKETS_WIFI:
                    toSave = difference(txPacketsWifi, totalTxPacketsWifi);
                    break;
                case DT_DELTA_TX_PACKETS_CELL:
                    toSave = difference(txPacketsCell, totalTxPacketsCell);
                    break;
                case DT_DELTA_RX_DROPS_WIFI:
                    toSave = difference(rxDropsWifi, totalRxDropsWifi);
                    break;
                case DT_DELTA_RX_DROPS_CELL:
                    toSave = difference(rxDropsCell, totalRxDropsCell);
                    break;
                case DT_DELTA_RX_PACKETS_WIFI:
                    toSave = difference(rxPacketsWifi, totalRxPacketsWifi);
                    break;
                case DT_DELTA_RX_PACKETS_CELL:
                    toSave = difference(rxPacketsCell, totalRxPacketsCell);
                    break;

                case DT_TOT_TX_DROPS_WIFI:
                    toSave = totalTxDropsWifi;
                    break;
                case DT_TOT_TX_DROPS_CELL:
                    toSave = totalTxDropsCell;
                    break;
                case DT_TOT_TX_PACKETS_WIFI:
                    toSave = totalTxPacketsWifi;
                    break;
                case DT_TOT_TX_PACKETS_CELL:
                    toSave = totalTxPacketsCell;
                    break;
                case DT_TOT_RX_DROPS_WIFI:
                    toSave = totalRxDropsWifi;
                    break;
                case DT_TOT_RX_DROPS_CELL:
                    toSave = totalRxDropsCell;
                    break;
                case DT_TOT_RX_PACKETS_WIFI:
                    toSave = totalRxPacketsWifi;
                    break;
                case DT_TOT_RX_PACKETS_CELL:
                    toSave = totalRxPacketsCell;
                    break;
                // Reached only by a constant that has no case above; that column is then written
                // with a null value.
                default:
                    toSave = null;
            }

            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }

    /**
     * Returns current minus baseline only when both are non-null, so a missing reading yields null
     * instead of a NullPointerException from unboxing. A negative result is passed through
     * unchanged; for example, 100 and 250 give -150.
     */
    public final Long difference(Long current, Long baseline) {
        if (current != null && baseline != null) {
            return current - baseline;
        }
        return null;
    }
}
