package app.measurement.sdk.internal.core.monitor;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.measurement.sdk.internal.core.tasks.Task;

/**
 * Takes a reading of the mobile network type at the start and at the end of a test.
 */
public class Sampler {
    public SamplerCallback callback;
    public final TelephonyManager telephonyManager;

    public Sampler(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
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
        try {
            type = String.valueOf(telephonyManager.getDataNetworkType());
        } catch (SecurityException e) {
            type = "unknown";
        }
        callback.onEvent(name, new Task.Parameter("NETWORK_TYPE", type));
    }
}
