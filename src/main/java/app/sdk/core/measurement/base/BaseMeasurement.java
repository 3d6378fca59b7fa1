package app.sdk.core.measurement.base;

import app.measurement.FinishListenerBase;

/**
 * A measurement that runs over time: begin() marks its start, finish() tells its finish listeners
 * that it is done.
 */
public abstract class BaseMeasurement extends FinishListenerBase {
    public long beginTime;

    public void begin() {
        beginTime = System.currentTimeMillis();
    }

    public void finish() {
        notifyFinished();
    }
}
