package app.model;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import n.c.a.k.g;

/**
 * In memory version of connectivity data.
 */
public class SpeedTestResult {

    public long id;

    public String name;

    /**
     * Time the test was executed.
     */
    public long time;

    /**
     * Location data
     */
    public double latitude;
    public double longitude;

    /**
     * Network state.
     */
    public int connectionType;
    public String networkNameSim;
    public String networkName;

    public long latency;

    public long downloadSpeed;
    public long uploadSpeed;

    /**
     * Ip's
     */
    public String publicIp;
    public String internalIp;

    /**
     * SSID
     */
    public String ssid;

    /**
     * Apps performance.
     */
    public String appPerformanceAsJson;

    /**
     * Test durations.
     */
    public long uploadTestDuration;
    public long downloadTestDuration;


    /**
     * Network type.
     */
    public int networkType;

    public SpeedTestResult() {

    }

    /**
     * Copies measurements from the source object and stamps the current time, so time records when
     * this object was built, not when the source was.
     */
    public SpeedTestResult(g _source) {
        time = System.currentTimeMillis();

        latitude = _source.q;
        longitude = _source.r;

        connectionType = _source.y;
        networkName = _source.s;
        networkNameSim = _source.u;
        networkType = _source.h;

        publicIp = _source.v;
        ssid = _source.x;
        this.internalIp = _source.w;

        latency = _source.g;

        downloadSpeed = _source.o;
        uploadSpeed = _source.p;

        uploadTestDuration = _source.F;
        downloadTestDuration = _source.E;

        // default name: the mobile label, or the SSID otherwise
        if (name == null || name.isEmpty()) {
            // connectionType 0 gets the mobile label; any other value uses the SSID, or an empty
            // string when the SSID is null, so name is never null afterwards.
            if (this.connectionType == 0) {
                name = Application.getInstance().getString(R.string.mobile_label);
            } else {
                name = ssid == null ? "" : ssid;
            }
        }


    }

    @Override
    public String toString() {
        return "SpeedTestResult{" +
                "mId=" + id +

                ", mName='" + name + '\'' +
                ", mTimeMillis=" + time +

                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +

                ", mNetworkConnectionTypeInt=" + connectionType +
                ", mNetworkNameSim='" + networkNameSim + '\'' +

                ", mMinMedianLatency=" + latency +

                ", mDownloadSpeedTrimmed=" + downloadSpeed +
                ", mUploadSpeedTrimmed=" + uploadSpeed +

                ", mPublicIp='" + publicIp + '\'' +
                ", mInternalIp='" + internalIp + '\'' +
                ", mSsid='" + ssid + '\'' +

                ", mAppsPerformanceAsJsonString='" + appPerformanceAsJson + '\'' +

                ", mUploadTestDuration='" + uploadTestDuration + '\'' +
                ", mDownloadTestDuration='" + downloadTestDuration + '\'' +
                ", mNetworkTypeInt='" + networkType + '\'' +

                '}';
    }
}
