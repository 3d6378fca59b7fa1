package app.measurement;

/**
 * Lets listeners be told when a measurement has finished.
 */

public interface FinishNotifier {

    /**
     * Registers a listener to be told when the measurement finishes.
     *
     * @param listener is an instance of {@link FinishListener} to register.
     */
    void addOnFinishListener(FinishListener listener);

    /**
     * The opposite of {@link #addOnFinishListener(FinishListener)}.
     *
     * @param listener is an instance of {@link FinishListener} to remove.
     */
    void removeOnFinishListener(FinishListener listener);
}
