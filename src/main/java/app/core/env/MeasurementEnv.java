package app.core.env;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.device.DeviceState;
import sdk.collect.core.common.api.network.NetworkTypeProvider;
import sdk.core.app.permissions.PermissionChecker;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.common.current.environment.telephony.SignalStrengthHelper;

/**
 * The network type of a TelephonyManager, as the signal strength reads it.
 */
public class MeasurementEnv implements NetworkTypeProvider {
    public final Context context;
    public final DeviceState deviceState;
    public final SdkEnvironment environment;

    public MeasurementEnv(Context context, DeviceState deviceState, SdkEnvironment environment) {
        this.context = context;
        this.deviceState = deviceState;
        this.environment = environment;
    }

    @Override
    public int getNetworkType(TelephonyManager telephonyManager) {
        return new SignalStrengthHelper(context, PermissionChecker.Holder.INSTANCE, environment).fetch(telephonyManager);
    }
}
