/*
 * A video test whose base class is given a page URL template with one %s slot; createTest wraps a
 * string in a player test wired to a connection info provider built from the shared device state
 * and the system connectivity service, and getType and getLabel tag its results.
 */
package app.measurement;

import android.net.ConnectivityManager;

import app.device.DeviceState;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.sdk.videotest.VideoTestRunner;
import sdk.core.measurements.video.facebook.FacebookPlayerTest;
import sdk.core.player.PlayerConfig;
import sdk.core.utils.ConnectionInfoProvider;
import app.sdk.helpers.AppContextHolder;

public class FacebookVideoTest extends TaskExecuteExponentialBackoff {

    public FacebookVideoTest() {
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public VideoTestRunner createTest(String str) {
        // Each call builds its own provider and a default PlayerConfig.
        return new FacebookPlayerTest(new ConnectionInfoProvider(DeviceState.Holder.INSTANCE, (ConnectivityManager) AppContextHolder.appContext.getSystemService("connectivity")), new PlayerConfig(), str);
    }

    @Override
    public String getLabel() {
        return "FACEBOOK";
    }
}
