package core.collection.sdk.schedules.monitors;

import core.collection.sdk.schedules.DialogHost;

/**
 * The monitor of an event that the measurements raise themselves (recent location, significant
 * location change, intensive data transfer), so there is nothing to start or stop.
 */
public class StateMonitor implements DialogHost {

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }
}
