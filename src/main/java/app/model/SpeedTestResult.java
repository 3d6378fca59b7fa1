/*
 * Holds one speed-test result in memory. It is either left empty to be filled field by field or
 * copied from a SpeedTestUiResult at the moment of the test. The copying constructor stamps the
 * current time and picks a default display name from the connection type. toString prints the
 * fields under m-prefixed labels.
 */
package app.model;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import app.ui.SpeedTestUiResult;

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

    /**
     * Leaves every field at its Java default (0, 0.0 or null) for callers that assign fields
     * directly.
     */
    public SpeedTestResult() {

    }

    /**
     * time is set to the current clock, not taken from the source; id stays 0 and
     * appPerformanceAsJson stays null.
     */
    public SpeedTestResult(SpeedTestUiResult _source) {
        time = System.currentTimeMillis();

        latitude = _source.latitude;
        longitude = _source.longitude;

        connectionType = _source.networkConnectionType;
        networkName = _source.networkName;
        networkNameSim = _source.networkNameSim;
        networkType = _source.networkTypeInt;

        publicIp = _source.publicIp;
        ssid = _source.wifiSsid;
        // The internal IP is the source's Wi-Fi IP address.
        this.internalIp = _source.wifiIpAddress;

        latency = _source.latency;

        downloadSpeed = _source.downloadSpeed;
        uploadSpeed = _source.uploadSpeed;

        uploadTestDuration = _source.uploadTestDuration;
        downloadTestDuration = _source.downloadTestDuration;

        // default name: the mobile label, or the SSID otherwise
        if (name == null || name.isEmpty()) {
            // connectionType 0 gives the localized mobile label. Any other value uses the SSID, or
            // "" when the SSID is null, so name is never null afterwards; for example
            // connectionType 1 with a null SSID gives "".
            if (this.connectionType == 0) {
                name = Application.getInstance().getString(R.string.mobile_label);
            } else {
                name = ssid == null ? "" : ssid;
            }
        }


    }

    /**
     * Durations and network type are printed in quotes although they are numbers.
     */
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
