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

/**
 * Samples traffic counters, waits delayMillis, then samples them again. Each difference is the
 * traffic during the wait.
 */
public class DataUsageMeasurement2 extends FinishListenerBase implements ResultMeasurement {
    public int delayMillis;
    public DataUsageMeasurementResult result;

    /**
     * With this constructor delayMillis is 0, so the second sample is taken almost at once.
     */
    public DataUsageMeasurement2() {
    }

    public DataUsageMeasurement2(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new DataUsageMeasurementResult();
        // counters before the test
        result.c = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.BYTES);
        result.e = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.BYTES);
        result.f = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.BYTES);
        result.g = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.BYTES);
        // The elapsed-realtime stamps in l and later m bound the interval used for the deltas.
        result.l = SystemClock.elapsedRealtime();
        result.v = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.DROPPED);
        result.w = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.PACKETS);
        result.x = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.DROPPED);
        result.y = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                DataUsageMeasurementResult.c.PACKETS);
        result.z_2 = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.DROPPED);
        result.A = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.PACKETS);
        result.B = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.DROPPED);
        result.C = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                DataUsageMeasurementResult.c.PACKETS);

        // The second sample runs on a timer thread and writes into the same result object. A
        // retrieve made before it fires sees only the first sample.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // counters after the test
                DataUsageMeasurementResult result = DataUsageMeasurement2.this.result;
                result.h = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.BYTES);
                result.i = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.BYTES);
                result.j = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.BYTES);
                result.k = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.BYTES);
                result.m = SystemClock.elapsedRealtime();
                result.n_3 = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.DROPPED);
                result.o = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.PACKETS);
                result.p = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.DROPPED);
                result.q = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.TX,
                        DataUsageMeasurementResult.c.PACKETS);
                result.r = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.DROPPED);
                result.s = result.b(DataUsageMeasurementResult.b.WIFI, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.PACKETS);
                result.t = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.DROPPED);
                result.u = result.b(DataUsageMeasurementResult.b.CELL, DataUsageMeasurementResult.a_2.RX,
                        DataUsageMeasurementResult.c.PACKETS);
            }
        }, delayMillis);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.DATA_USAGE;
    }

    @Override
    public int getTimeRequired() {
        // Adds a 100 ms margin so the second sample has finished before retrieval, for example
        // 1000 ms becomes 1100.
        return delayMillis + 100;
    }

}
