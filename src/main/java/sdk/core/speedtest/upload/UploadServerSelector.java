package sdk.core.speedtest.upload;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.ArrayList;

import app.measurement.sdk.internal.core.device.DeviceInfo;
import app.measurement.sdk.internal.core.model.ServerInfo;
import app.measurement.sdk.internal.core.tasks.speedtest.ServerSelector;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.config.SpeedTestConfig;

/**
 * Picks the upload server: the one the download used, else the configured default.
 */
public class UploadServerSelector extends ServerSelector {
    public UploadServerSelector(Context context, TelephonyManager telephonyManager, DeviceInfo deviceInfo, SdkEnvironment environment) {
        super(context, telephonyManager, deviceInfo, null, new ArrayList<SpeedMeasurementResult.ConnectionSamples>(), environment);
    }

    public String select(SpeedTestConfig config, SpeedMeasurementResult result) {
        load(config);
        for (ServerInfo server : servers) {
            if (server.name.equals(result.downloadServer)) {
                return server.name;
            }
        }
        return selectDefaultServer(servers);
    }
}
