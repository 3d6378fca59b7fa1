/*
 * Configures a backoff-driven video test for YouTube. It hands the parent a URL template whose %s
 * takes a video id and reports its measurement class. For a given url it builds a
 * YoutubeTestRunner from a connection info source, a request performer and a test factory.
 */
package app.measurement;

import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.sdk.helpers.AppContextHolder;
import app.device.DeviceState;
import app.sdk.network.RequestPerformer;
import sdk.core.utils.ConnectionInfoProvider;
import app.sdk.videotest.VideoTestRunner;
import app.sdk.videotest.youtube.YoutubeTestFactory;
import app.sdk.videotest.youtube.YoutubeTestRunner;

public class YoutubeVideoTest extends TaskExecuteExponentialBackoff {

    public YoutubeVideoTest() {
        super(YOUTUBE_URL);
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public VideoTestRunner createTest(String url) {
        // The connectivity service is looked up by the string "connectivity", the value of
        // Context.CONNECTIVITY_SERVICE, and cast to ConnectivityManager.
        ConnectionInfoProvider source = new ConnectionInfoProvider(DeviceState.Holder.INSTANCE,
                (ConnectivityManager) AppContextHolder.appContext.getSystemService("connectivity"));
        RequestPerformer performer = new RequestPerformer();
        YoutubeTestFactory factory = new YoutubeTestFactory();
        return new YoutubeTestRunner(source, performer, url, factory);
    }

    @Override
    public String getLabel() {
        return LOG_TAG;
    }

    private final static String YOUTUBE_URL = "https://www.youtube.com/get_video_info?"
            + "video_id=%s";

    static final String LOG_TAG = "YOUTUBE";
}
