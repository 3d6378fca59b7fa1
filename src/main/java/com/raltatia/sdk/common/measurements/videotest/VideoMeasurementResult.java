/*
 * Holds the outcome of one video playback test in public mutable fields that callers fill in
 * directly. Numeric fields start at -1 and most strings at empty or "UNKNOWN", so an unset value
 * can be told apart from a measured zero. The nested SaveableField enum lists the values that can
 * be stored, each with the wrapper class its value takes and an int returned by getVersionAdded.
 * toString puts each field on its own line for logging.
 */
package com.raltatia.sdk.common.measurements.videotest;

public class VideoMeasurementResult {
    /**
     * These two flags start false and have no separate "unset" value, unlike the numeric fields
     * below.
     */
    public boolean networkChanged;
    public boolean qualityChanged;

    /**
     * Constants are grouped by version number, which never falls going down the list: 3025000 for
     * the first eighteen, 3026000 for the next five and 3027000 for the last eleven.
     */
    public enum SaveableField {
        VT_INITIALISATION_TIME(3025000, Integer.class),
        VT_TIME_TO_FIRST_FRAME(3025000, Integer.class),
        VT_BUFFERING_TIME(3025000, Integer.class),
        VT_BUFFERING_COUNTER(3025000, Integer.class),
        VT_SEEKING_TIME(3025000, Integer.class),
        VT_SEEKING_COUNTER(3025000, Integer.class),
        VT_EVENTS(3025000, String.class),
        VT_TRAFFIC(3025000, String.class),
        VT_PLATFORM_TESTED(3025000, String.class),
        VT_INTERFACE_USED(3025000, String.class),
        VT_RESOURCE_USED(3025000, String.class),
        VT_RESOURCE_DURATION(3025000, Integer.class),
        VT_NETWORK_CHANGED(3025000, Boolean.class),
        VT_REQUESTED_QUALITY(3025000, String.class),
        VT_QUALITY_CHANGED(3025000, Boolean.class),
        VT_HOST(3025000, String.class),
        VT_IP(3025000, String.class),
        VT_TEST_DURATION(3025000, Integer.class),
        VT_BITRATE(3026000, Integer.class),
        VT_MIME(3026000, String.class),
        VT_VIDEO_HEIGHT(3026000, Integer.class),
        VT_VIDEO_WIDTH(3026000, Integer.class),
        VT_CODEC(3026000, String.class),
        VT_PROFILE(3027000, Integer.class),
        VT_LEVEL(3027000, Integer.class),
        VT_INITIAL_BUFFER_TIME(3027000, Double.class),
        VT_STALLING_RATIO(3027000, Double.class),
        VT_VIDEO_PLAY_DURATION(3027000, Double.class),
        VT_VIDEO_RESOLUTION(3027000, Integer.class),
        VT_VIDEO_CODE(3027000, Integer.class),
        VT_VIDEO_CODE_PROFILE(3027000, Integer.class),
        VT_BUFFERING_UPDATES(3027000, String.class),
        VT_TIMEOUT_REASON(3027000, Integer.class),
        VT_REQUESTED_VIDEO_LENGTH(3027000, Integer.class);

        /**
         * Declared as a raw Class, so callers of getType get no compile-time check that a stored
         * value matches it.
         */
        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Returns the constant's declared name, e.g. "VT_BITRATE", so renaming a constant changes
         * the name callers receive.
         */
        public String getName() {
            return name();
        }

        public Class getType() {
            return type;
        }

        public int getVersionAdded() {
            return version;
        }
    }

    public String ip = "";
    public String host = "";
    public long bufferingCounter = -1L;
    public long bufferingTime = -1L;
    public String bufferingUpdatesEvents = "";
    public long initialisationTime = -1L;
    public String mime = "";
    public String trafficEvents = "";
    public String platform = "UNKNOWN";
    public String events = "";
    /**
     * requestedQuality and networkInterface have no initial value and stay null until set, and
     * toString then prints the text "null" for them.
     */
    public String requestedQuality;
    public String resource = "";
    public long duration = -1L;
    public String networkInterface;
    public long seekingCounter = -1L;
    public long seekingTime = -1L;
    public long testDuration = 0L;
    public long timeToFirstFrame = -1L;
    public long bitrate = -1L;
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int profile = -1;
    public int level = -1;
    public double initialBufferTime = -1;
    public double stallingRatio = -1;
    public double videoPlayDuration = -1;
    public int videoResolution = -1;
    public int videoCode = -1;
    public int videoCodeProfile = -1;

    /**
     * timeoutReason starts at 0 rather than -1, as testDuration does, so 0 is also what an
     * untouched result reports here.
     */
    public int timeoutReason = 0;

    public long requestedVideoLengthMillis = -1L;

    /**
     * Only trafficEvents is cut, to its first 100 characters, so a 250-character log prints 100.
     * It is the one field whose length is read, so setting it to null makes toString throw
     * NullPointerException, while other null strings just print "null".
     */
    @Override public String toString() {
        return "\nVideoMeasurementResult{" +
                "\n  mInitialisationTime = " + initialisationTime +
                "\n  mTimeToFirstFrame = " + timeToFirstFrame +
                "\n  mBufferingTime = " + bufferingTime +
                "\n  mBufferingCounter = " + bufferingCounter +
                "\n  mSeekingTime = " + seekingTime +
                "\n  mSeekingCounter = " + seekingCounter +
                "\n  mEvents = '" + events + '\'' +
                "\n  mTrafficEvents = '" + ((trafficEvents.length() > 100) ? trafficEvents.substring(0, 100) : trafficEvents) + '\'' +
                "\n  mBufferingUpdatesEvents = '" + bufferingUpdatesEvents + '\'' +
                "\n  mPlatform = '" + platform + '\'' +
                "\n  mInterface = '" + networkInterface + '\'' +
                "\n  mResource = '" + resource + '\'' +
                "\n  mDuration = " + duration +
                "\n  mIsNetworkChanged = " + networkChanged +
                "\n  mIp = '" + ip + '\'' +
                "\n  mHost = '" + host + '\'' +
                "\n  mTestDuration = '" + testDuration + '\'' +
                "\n  mBitrate = '" + bitrate + '\'' +
                "\n  mMime = '" + mime + '\'' +
                "\n  mVideoHeight = '" + videoHeight + '\'' +
                "\n  mVideoWidth = '" + videoWidth + '\'' +
                "\n  mCodec = '" + codec + '\'' +
                "\n  mProfile = '" + profile + '\'' +
                "\n  mLevel = '" + level + '\'' +
                "\n  mInitialBufferTime = '" + initialBufferTime + '\'' +
                "\n  mStallingRatio = '" + stallingRatio + '\'' +
                "\n  mVideoPlayDuration = '" + videoPlayDuration + '\'' +
                "\n  mVideoResolution = '" + videoResolution + '\'' +
                "\n  mVideoCode = '" + videoCode + '\'' +
                "\n  mVideoCodeProfile = '" + videoCodeProfile + '\'' +
                "\n  mTimeoutReason = '" + timeoutReason + '\'' +
                "\n  mRequestedVideoLengthMillis = '" + requestedVideoLengthMillis + '\'' +
                "\n  mIsQualityChanged = '" + qualityChanged + '\'' +
                "\n  mRequestedQuality = '" + requestedQuality + '\'' +
                '}';
    }
}
