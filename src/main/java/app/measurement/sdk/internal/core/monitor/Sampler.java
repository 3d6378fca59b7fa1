package app.measurement.sdk.internal.core.monitor;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher;

import java.util.regex.Matcher;

import app.measurement.sdk.internal.core.tasks.Task;

/**
 * Takes a reading of the mobile network type (and, when asked, the services the service state
 * lists as available, e.g. NR) at the start and at the end of a test.
 */
public class Sampler {
    public SamplerCallback callback;
    public final TelephonyManager telephonyManager;
    public final boolean serviceStateEnabled;

    public Sampler(TelephonyManager telephonyManager, boolean serviceStateEnabled) {
        this.telephonyManager = telephonyManager;
        this.serviceStateEnabled = serviceStateEnabled;
    }

    public boolean running;

    public void start(Context context) {
        running = true;
        sample("SAMPLE_START");
    }

    public void stop() {
        if (running) {
            sample("SAMPLE_STOP");
        }
        running = false;
    }

    void sample(String name) {
        if (callback == null || telephonyManager == null) {
            return;
        }
        String type;
        String services = null;
        try {
            type = String.valueOf(telephonyManager.getDataNetworkType());
            ServiceState state = serviceStateEnabled ? telephonyManager.getServiceState() : null;
            Matcher m = state == null ? null : NrStateRegexMatcher.AVAILABLE_SERVICES_PATTERN.matcher(state.toString());
            services = m != null && m.find() ? m.group() : null;
        } catch (SecurityException e) {
            type = "unknown";
        }
        callback.onEvent(name, new Task.Parameter("NETWORK_TYPE", type), new Task.Parameter("AVAILABLE_SERVICES", services));
    }
}
