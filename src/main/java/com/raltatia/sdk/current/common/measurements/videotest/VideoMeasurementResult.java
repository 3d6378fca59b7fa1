/*
 * Holds the metrics of one video playback test as public mutable fields and writes them out as
 * key/value pairs keyed by database field names. Callers set the fields, then call
 * fillContentValues, which walks every SaveableField constant in declaration order, picks the
 * matching field through a switch and passes the pair to AppContextHolder.putValue. SaveableField
 * is the shared list of keys, each with a declared value type and a version number. toString gives
 * a multi-line dump for logging, and getScheduleEvents contributes no events.
 */
package com.raltatia.sdk.current.common.measurements.videotest;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class VideoMeasurementResult implements MeasurementResult {

  /**
   * Numeric fields start at -1 and are written as -1 by fillContentValues if never assigned,
   * except testDuration and timeoutReason, which start at 0.
   */
  public long initialisationTime = -1;
  public long timeToFirstFrame = -1;
  public long bufferingTime = -1;
  public long bufferingCounter = -1;
  public long seekingTime = -1;
  public long seekingCounter = -1;
  public String events = "";
  public String trafficEvents = "";
  public String bufferingUpdatesEvents = "";
  public String platform = "UNKNOWN";
  /**
   * Starts null, unlike the other strings, which start empty; fillContentValues then passes null
   * for this key unless it was set. requestedQuality behaves the same.
   */
  public String interfaceUsed;
  public String resource = "";
  public long duration = -1;
  public boolean networkChanged = false;
  public String requestedQuality;
  public boolean qualityChanged = false;
  public String ip = "";
  public String host = "";
  public long testDuration = 0;
  public long bitrate = -1;
  public String mime = "";
  public int videoHeight = -1;
  public int videoWidth = -1;
  public String codec = "";
  public int profile = -1;
  public int level = -1;
  /**
   * Held as a double and multiplied by 1000 when saved, so 1.5 is written as 1500.0 and the
   * default -1 as -1000.0; videoPlayDuration is scaled the same way.
   */
  public double initialBufferTime = -1;
  public double stallingRatio = -1;
  public double videoPlayDuration = -1;
  public int videoResolution = -1;
  public int videoCode = -1;
  public int videoCodeProfile = -1;
  public int timeoutReason = 0;
  public long requestedVideoLength = -1;

  /**
   * Returns the same ContentValues it was given, after one putValue call per SaveableField
   * constant, so callers can pass a fresh instance and use the result directly. Keys come from
   * getName, which is the constant's name, e.g. VT_BITRATE.
   */
  @Override public ContentValues fillContentValues(ContentValues contentValues) {
    for (SaveableField field : SaveableField.values()) {
      String key = field.getName();
      // Stays null only if a constant has no case below; every current constant has one, so a
      // constant added without a matching case is written with a null value.
      Object value = null;
      // Primitive fields are boxed on assignment to Object, so long fields arrive as Long, int as
      // Integer, double as Double and booleans as Boolean.
      switch (field) {
        case VT_INITIALISATION_TIME:
          value = initialisationTime;
          break;
        case VT_TIME_TO_FIRST_FRAME:
          value = timeToFirstFrame;
          break;
        case VT_BUFFERING_TIME:
          value = bufferingTime;
          break;
        case VT_BUFFERING_COUNTER:
          value = bufferingCounter;
          break;
        case VT_SEEKING_TIME:
          value = seekingTime;
          break;
        case VT_SEEKING_COUNTER:
          value = seekingCounter;
          break;
        case VT_EVENTS:
          value = events;
          break;
        case VT_BUFFERING_UPDATES:
          value = bufferingUpdatesEvents;
          break;
        case VT_TRAFFIC:
          value = trafficEvents;
          break;
        case VT_PLATFORM_TESTED:
          value = platform;
          break;
        case VT_INTERFACE_USED:
          value = interfaceUsed;
          break;
        case VT_RESOURCE_USED:
          value = resource;
          break;
        case VT_RESOURCE_DURATION:
          value = duration;
          break;
        case VT_NETWORK_CHANGED:
          value = networkChanged;
          break;
        case VT_QUALITY_CHANGED:
          value = qualityChanged;
          break;
        case VT_REQUESTED_QUALITY:
          value = requestedQuality;
          break;
        case VT_IP:
          value = ip;
          break;
        case VT_HOST:
          value = host;
          break;
        case VT_TEST_DURATION:
          value = testDuration;
          break;
        case VT_BITRATE:
          value = bitrate;
          break;
        case VT_MIME:
          value = mime;
          break;
        case VT_VIDEO_HEIGHT:
          value = videoHeight;
          break;
        case VT_VIDEO_WIDTH:
          value = videoWidth;
          break;
        case VT_CODEC:
          value = codec;
          break;
        case VT_PROFILE:
          value = profile;
          break;
        case VT_LEVEL:
          value = level;
          break;
        case VT_INITIAL_BUFFER_TIME:
          // Only the saved value is multiplied; the field itself keeps its unscaled value, e.g.
          // 0.25 stays 0.25 and 250.0 is written.
          value = initialBufferTime * 1000;
          break;
        case VT_STALLING_RATIO:
          value = stallingRatio;
          break;
        case VT_VIDEO_PLAY_DURATION:
          value = videoPlayDuration * 1000;
          break;
        case VT_VIDEO_RESOLUTION:
          value = videoResolution;
          break;
        case VT_VIDEO_CODE:
          value = videoCode;
          break;
        case VT_VIDEO_CODE_PROFILE:
          value = videoCodeProfile;
          break;
        case VT_TIMEOUT_REASON:
          value = timeoutReason;
          break;
        case VT_REQUESTED_VIDEO_LENGTH:
          value = requestedVideoLength;
          break;
      }
      // Called once per constant, including those whose value is null; how a null is stored is
      // decided by putValue.
      AppContextHolder.putValue(contentValues, key, value);
    }
    return contentValues;
  }

  /**
   * A video result adds no schedule events; the shared EMPTY value is returned on each call.
   */
  @Override public ScheduleManagerEvents getScheduleEvents() {
    return ScheduleManagerEvents.EMPTY;
  }

  /**
   * Builds a newline-separated dump whose labels use m-prefixed names, which differ from the
   * SaveableField key names.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("\nVideoMeasurementResult{");
    sb.append("\n  mInitialisationTime = ").append(initialisationTime);
    sb.append("\n  mTimeToFirstFrame = ").append(timeToFirstFrame);
    sb.append("\n  mBufferingTime = ").append(bufferingTime);
    sb.append("\n  mBufferingCounter = ").append(bufferingCounter);
    sb.append("\n  mSeekingTime = ").append(seekingTime);
    sb.append("\n  mSeekingCounter = ").append(seekingCounter);
    sb.append("\n  mEvents = '").append(events).append('\'');
    // Caps the traffic log at its first 100 characters: a 250-character value prints characters 0
    // to 99, a 60-character one prints whole. length() needs trafficEvents to be non-null; it
    // starts as an empty string.
    String trafficEventsShort =
        trafficEvents.length() > 100 ? trafficEvents.substring(0, 100) : trafficEvents;
    sb.append("\n  mTrafficEvents = '").append(trafficEventsShort).append('\'');
    sb.append("\n  mBufferingUpdatesEvents = '").append(bufferingUpdatesEvents).append('\'');
    sb.append("\n  mPlatform = '").append(platform).append('\'');
    sb.append("\n  mInterface = '").append(interfaceUsed).append('\'');
    sb.append("\n  mResource = '").append(resource).append('\'');
    sb.append("\n  mDuration = ").append(duration);
    sb.append("\n  mIsNetworkChanged = ").append(networkChanged);
    sb.append("\n  mIp = '").append(ip).append('\'');
    sb.append("\n  mHost = '").append(host).append('\'');
    // From here on, numeric values are also wrapped in single quotes, so the dump mixes quoted and
    // unquoted numbers.
    sb.append("\n  mTestDuration = '").append(testDuration).append('\'');
    sb.append("\n  mBitrate = '").append(bitrate).append('\'');
    sb.append("\n  mMime = '").append(mime).append('\'');
    sb.append("\n  mVideoHeight = '").append(videoHeight).append('\'');
    sb.append("\n  mVideoWidth = '").append(videoWidth).append('\'');
    sb.append("\n  mCodec = '").append(codec).append('\'');
    sb.append("\n  mProfile = '").append(profile).append('\'');
    sb.append("\n  mLevel = '").append(level).append('\'');
    sb.append("\n  mInitialBufferTime = '").append(initialBufferTime).append('\'');
    sb.append("\n  mStallingRatio = '").append(stallingRatio).append('\'');
    sb.append("\n  mVideoPlayDuration = '").append(videoPlayDuration).append('\'');
    sb.append("\n  mVideoResolution = '").append(videoResolution).append('\'');
    sb.append("\n  mVideoCode = '").append(videoCode).append('\'');
    sb.append("\n  mVideoCodeProfile = '").append(videoCodeProfile).append('\'');
    sb.append("\n  mTimeoutReason = '").append(timeoutReason).append('\'');
    sb.append("\n  mRequestedVideoLengthMillis = '").append(requestedVideoLength).append('\'');
    sb.append("\n  mIsQualityChanged = '").append(qualityChanged).append('\'');
    sb.append("\n  mRequestedQuality = '").append(requestedQuality).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * Defines the stored keys, their declared value types and the version each reports. Declaration
   * order sets the order in which fillContentValues writes them; getName returns name(), so
   * renaming a constant changes its stored key.
   */
  public enum SaveableField implements DbField {
    /**
     * The first argument is stored as version and reported by getVersionAdded; the second is
     * stored as type and reported by getType.
     */
    VT_INITIALISATION_TIME(3025000, Integer.class), VT_TIME_TO_FIRST_FRAME(3025000,
        Integer.class), VT_BUFFERING_TIME(3025000,
        Integer.class), VT_BUFFERING_COUNTER(3025000, Integer.class), VT_SEEKING_TIME(3025000,
        Integer.class), VT_SEEKING_COUNTER(3025000,
        Integer.class), VT_EVENTS(3025000, String.class), VT_TRAFFIC(3025000,
        String.class), VT_PLATFORM_TESTED(3025000,
        String.class), VT_INTERFACE_USED(3025000,
        String.class), VT_RESOURCE_USED(3025000,
        String.class), VT_RESOURCE_DURATION(3025000,
        Integer.class), VT_NETWORK_CHANGED(3025000,
        Boolean.class), VT_REQUESTED_QUALITY(3025000,
        String.class), VT_QUALITY_CHANGED(3025000,
        Boolean.class), VT_HOST(3025000, String.class), VT_IP(3025000,
        String.class), VT_TEST_DURATION(3025000,
        Integer.class), VT_BITRATE(3026000, Integer.class), VT_MIME(3026000,
        String.class), VT_VIDEO_HEIGHT(3026000, Integer.class), VT_VIDEO_WIDTH(3026000,
        Integer.class), VT_CODEC(3026000,
        String.class), VT_PROFILE(3027000, Integer.class), VT_LEVEL(3027000,
        Integer.class), VT_INITIAL_BUFFER_TIME(3027000, Double.class), VT_STALLING_RATIO(3027000,
        Double.class), VT_VIDEO_PLAY_DURATION(3027000,
        Double.class), VT_VIDEO_RESOLUTION(3027000, Integer.class), VT_VIDEO_CODE(3027000,
        Integer.class), VT_VIDEO_CODE_PROFILE(3027000,
        Integer.class), VT_BUFFERING_UPDATES(3027000,
        String.class), VT_TIMEOUT_REASON(3027000, Integer.class), VT_REQUESTED_VIDEO_LENGTH(3027000,
        Integer.class);

    public final Class type;
    public final int version;

    SaveableField(int version, Class type) {
      this.type = type;
      this.version = version;
    }

    @Override public String getName() {
      return name();
    }

    @Override public Class getType() {
      return type;
    }

    @Override public int getVersionAdded() {
      return version;
    }
  }
}
