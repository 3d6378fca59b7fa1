package sdk.core.telephony;

import android.telephony.TelephonyManager;

import app.measurement.sdk.internal.core.monitor.Sampler;

/**
 * Makes the network sampler each sub-test of a speed test records with.
 */
public class NetworkDetailsFactory {
    public Sampler create(TelephonyManager telephonyManager, boolean cellInfoEnabled, boolean serviceStateEnabled) {
        return new Sampler(telephonyManager);
    }
}
