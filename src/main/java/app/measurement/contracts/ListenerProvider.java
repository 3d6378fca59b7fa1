/*
 * Reports the set of continuous monitors that an implementation needs registered.
 */
package app.measurement.contracts;

import java.util.Set;

import app.measure.phone.ContinuousMonitor;

public interface ListenerProvider {
    Set<ContinuousMonitor> getRequiredListeners();
}
