package app.measurement;

/**
 * Listener for the end of a measurement.
 */
public interface FinishListener {

    /**
     * Called when a measurement is completed.
     */
    void onFinished();
}
