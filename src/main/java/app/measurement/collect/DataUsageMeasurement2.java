/*
 * Measures data traffic over a fixed delay by reading Wi-Fi and cellular counters twice. perform
 * takes the first set of readings at once and schedules a Timer task that takes the second set
 * after delayMillis. Each reading calls DataUsageMeasurementResult.getDelta for one network type,
 * direction and counter kind (bytes, dropped or packets). Both sets land in the same result
 * object: the first in the total* fields, the second in the plain ones. retrieveResult hands that
 * object back after signalling finish listeners, so callers are expected to wait getTimeRequired
 * first.
 */
package app.measurement.collect;

import android.os.SystemClock;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;
import app.sdk.results.MeasurementResult;

import java.util.Timer;
import java.util.TimerTask;

public class DataUsageMeasurement2 extends FinishListenerBase implements ResultMeasurement {
    /**
     * This is the wait between the two sets of readings, in milliseconds; the no-argument
     * constructor leaves it at 0, so the second set is scheduled with no delay.
     */
    public int delayMillis;
    /**
     * A new result is created on each perform; the timer task reads it through this field, so a
     * second perform before the task fires makes that task write into the newer result.
     */
    public DataUsageMeasurementResult result;

    public DataUsageMeasurement2() {
    }

    public DataUsageMeasurement2(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // A fresh result per run keeps an earlier run's readings out of this one.
        result = new DataUsageMeasurementResult();
        // counters before the test
        result.totalTxBytesWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.BYTES);
        result.totalRxBytesWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.BYTES);
        result.totalTxBytesCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.BYTES);
        result.totalRxBytesCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.BYTES);
        // The elapsed-realtime stamps in previousIntervalMs and later currentIntervalMs bound the interval used for the deltas.
        result.previousIntervalMs = SystemClock.elapsedRealtime();
        // The byte counters are read before the timestamp and the drop and packet counters after
        // it, in the same order the timer task uses, so both sets sit around their stamps in the
        // same way.
        result.totalTxDropsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.DROPPED);
        result.totalTxPacketsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.PACKETS);
        result.totalTxDropsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.DROPPED);
        result.totalTxPacketsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                DataUsageMeasurementResult.CounterType.PACKETS);
        result.totalRxDropsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.DROPPED);
        result.totalRxPacketsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.PACKETS);
        result.totalRxDropsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.DROPPED);
        result.totalRxPacketsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                DataUsageMeasurementResult.CounterType.PACKETS);

        // Each call creates its own Timer whose thread takes the second set of readings;
        // Timer.schedule throws IllegalArgumentException for a negative delayMillis.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // counters after the test
                DataUsageMeasurementResult result = DataUsageMeasurement2.this.result;
                result.txBytesWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.BYTES);
                result.rxBytesWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.BYTES);
                result.txBytesCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.BYTES);
                result.rxBytesCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.BYTES);
                // The gap from previousIntervalMs is at least delayMillis, e.g. about 5000 ms for
                // a delay of 5000, plus however long the timer thread took to start.
                result.currentIntervalMs = SystemClock.elapsedRealtime();
                result.txDropsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.DROPPED);
                result.txPacketsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.PACKETS);
                result.txDropsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.DROPPED);
                result.txPacketsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.TX,
                        DataUsageMeasurementResult.CounterType.PACKETS);
                result.rxDropsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.DROPPED);
                result.rxPacketsWifi = result.getDelta(DataUsageMeasurementResult.NetworkType.WIFI, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.PACKETS);
                result.rxDropsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.DROPPED);
                result.rxPacketsCell = result.getDelta(DataUsageMeasurementResult.NetworkType.CELL, DataUsageMeasurementResult.Direction.RX,
                        DataUsageMeasurementResult.CounterType.PACKETS);
            }
        }, delayMillis);
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Listeners are notified before the result is returned; if this runs before the timer has
        // fired, the returned object still lacks the second readings, and before perform it is
        // null.
        notifyFinished();
        return result;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.DATA_USAGE;
    }

    @Override
    public int getTimeRequired() {
        // Adds 100 ms of slack to the delay, e.g. 5100 ms for a 5000 ms delay, so a caller that
        // waits this long gives the timer task time to run.
        return delayMillis + 100;
    }

}
