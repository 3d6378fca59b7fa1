package app.ui;

/**
 * The figures of a running speed test at one state change, as UiUpdateReporter fills them and the
 * app reads them (app.model.SpeedTestResult, the speed-test tab). Speeds are in kbit/s, times in ms.
 */
public class SpeedTestUiResult {
    public int progress;
    public long elapsedTime;
    public float transferSpeed;
    public float speed;
    public long trafficBytes;
    public float averageSpeed;
    public int minMedianSpeed;
    public float peakSpeed;
    public float averageSampleSpeed;

    public int latency;
    public float jitter;

    public String downloadStatus;
    public long downloadTime;
    public int downloadThreadCount;
    public String downloadServer;
    public long downloadSpeed;
    public long downloadTestDuration;

    public String uploadStatus;
    public long uploadTime;
    public int uploadThreadCount;
    public String uploadServer;
    public long uploadSpeed;
    public long uploadTestDuration;

    public String recordName;
    public String networkName;
    public String networkNameSim;
    public String networkType;
    public int networkTypeInt;
    public int networkConnectionType;
    public String wifiIpAddress;
    public String wifiSsid;
    public String publicIp;
    public double latitude;
    public double longitude;
}
