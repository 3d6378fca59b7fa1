/*
 * Receives the result of the IP and host lookup that prepareResult starts with runTask: on success
 * it stores the address and host name on the test's result, and either way it logs a timed event.
 */
package speedtest.download;

import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import app.measurement.sdk.internal.core.network.IpHostCallback;
import app.measurement.sdk.internal.core.tasks.Task;

public class IpHostListener implements IpHostCallback {
    public final DownloadSpeedTest speedTest;

    public IpHostListener(DownloadSpeedTest downloadSpeedTest) {
        this.speedTest = downloadSpeedTest;
    }

    @Override
    public void onError() {
        this.speedTest.logEvent("IP_HOST_ERROR", (Task.Parameter[]) null);
    }

    @Override
    public void onDetected(String ipAddress, String hostName, String details) {
        // The details argument is not stored; only the address and host name are kept.
        SpeedMeasurementResult result = this.speedTest.result;
        result.ipAddress = ipAddress;
        result.hostName = hostName;
        this.speedTest.logEvent("IP_HOST_DETECTED", (Task.Parameter[]) null);
    }
}
