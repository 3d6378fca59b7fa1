package app.sdk.core.measurement.collect;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.MeasurementInstruction;
import app.measurement.collect.SignalStrengthMeasurement;
import app.sdk.core.measurement.base.BaseMeasurement;
import app.sdk.results.MeasurementResult;

/**
 * The default SIM's signal strength around a test: perform reads it at the start and then reports
 * itself finished (on a timer thread, after its caller added its listener); finish() reads it again
 * at the end of the test into result.
 */
public class TelephonyCollector extends BaseMeasurement {
    public final SignalStrengthMeasurement signal = new SignalStrengthMeasurement();
    public MeasurementResult result;

    public void perform(MeasurementInstruction instruction) {
        begin();
        signal.perform(instruction);
        result = signal.retrieveResult();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                notifyFinished();
            }
        }, 0);
    }

    @Override
    public void finish() {
        result = signal.retrieveResult();
        super.finish();
    }
}
