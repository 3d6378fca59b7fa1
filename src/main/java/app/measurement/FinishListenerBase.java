/*
 * Keeps the finish listeners that subclasses fire with notifyFinished, ignoring null and
 * already-registered ones. CopyOnWriteArrayList lets notifyFinished walk a snapshot, so a listener
 * may add or remove listeners from inside onFinished without breaking the loop.
 */
package app.measurement;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FinishListenerBase implements FinishNotifier {
    public final CopyOnWriteArrayList<FinishListener> finishListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addOnFinishListener(FinishListener listener) {
        if (listener == null)
            return;
        if (!finishListeners.contains(listener)) {
            finishListeners.add(listener);
        }
    }

    public void notifyFinished() {
        for (FinishListener listener : finishListeners) {
            listener.onFinished();
        }
    }

    @Override
    public void removeOnFinishListener(FinishListener listener) {
        if (listener == null)
            return;

        if (finishListeners.contains(listener)) {
            finishListeners.remove(listener);
        }
    }
}
