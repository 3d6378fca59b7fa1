package sdk.core.telephony;

import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher;

import app.measurement.sdk.internal.core.monitor.Sampler;

/**
 * Makes the network sampler each sub-test of a speed test records with; with the service state
 * enabled it also reads the NR services from the service state by the matcher's pattern.
 */
public class NetworkDetailsFactory {
    public final NrStateRegexMatcher matcher;

    public NetworkDetailsFactory(NrStateRegexMatcher matcher) {
        this.matcher = matcher;
    }

    public Sampler create(TelephonyManager telephonyManager, boolean cellInfoEnabled, boolean serviceStateEnabled) {
        return new Sampler(telephonyManager, serviceStateEnabled);
    }

    /**
     * A task job's sampler, which reads the service state. The delay and timeout (ms) are those
     * of a background read waiting for a service-state report; the sampler reads the state at once
     * when the test starts and ends, so it waits for neither.
     */
    public Sampler create(TelephonyManager telephonyManager, long serviceStateDelay, long serviceStateTimeout) {
        return new Sampler(telephonyManager, true);
    }
}
