/*
 * Decides whether an upload is due and where it is sent. buildUrlPath maps a measurement class to
 * a path under the connector's data endpoint, and isUploadable picks the classes that get
 * uploaded. isDue weighs the time since the last run against event conditions, relaxing them the
 * longer the wait grows. lastRunTime and lastAttemptTime are static and shared by all instances;
 * ResetTimerTask zeroes lastRunTime.
 */
package app.upload;

import app.apikey.DeviceInfoProvider;
import app.apikey.ApiKeyProvider;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.schedules.ScheduleManager;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import sdk.settings.AppSettings;

public class UploadScheduler {

    public static final class Holder {

        /**
         * Created on first access to Holder through Java class initialization, with no reset task.
         */
        public static final UploadScheduler INSTANCE = new UploadScheduler(null);
    }

    public static long lastRunTime = 0L;
    public static long lastAttemptTime = 0L;

    public final List<ScheduleManager.Event> events;

    public AppSettings cache = null;

    /**
     * Starts with the WIFI_CONNECTED and POWER_CONNECTED conditions; isDue relaxes conditions on a
     * copy of this list for each call, so this list keeps them.
     */
    public UploadScheduler(ResetTimerTask resetTimerTask) {
        events = new ArrayList<ScheduleManager.Event>();
        events.add(ScheduleManager.Event.WIFI_CONNECTED);
        events.add(ScheduleManager.Event.POWER_CONNECTED);
    }

	public String buildUrlPath(ApiKeyProvider connector,
			MeasurementManager.MeasurementClass measurementType) {
		// connector must be a DeviceInfoProvider, or the cast throws ClassCastException; an
		// unparsable endpoint makes HttpUrl.parse return null and newBuilder throw
		// NullPointerException.
		HttpUrl.Builder builder = HttpUrl
				.parse(((DeviceInfoProvider) connector).dataEndpoint).newBuilder();
		String id;
		// cases are MeasurementClass ordinals
		switch (measurementType.ordinal()) {
			case 1:
				id = "core";
				break;
			case 2:
				id = "report";
				break;
			case 3:
				id = "speed";
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				id = "video";
				break;
			case 8:
				id = "udp";
				break;
			case 10:
				id = "reflection";
				break;
			case 12:
				id = "daily";
				break;
			default:
				id = "";
				break;
		}

		// For example, ordinal 3 yields <endpoint>/android/v3/speed.
		builder.addPathSegments("android/v3");
		builder.addPathSegments(id);
		return builder.toString();
	}

    public boolean isDue(long lastRun, long frequency, long since) {
        long curTime = System.currentTimeMillis();

        // Example with times relative to lastRun: frequency 1 h, since 5 h and both events give a
        // threshold of 1 h and a delay of (5 − 1) / 2 = 2 h. Before 1 h the result is false, and
        // after 5 h it is true. At 3.5 h only the first step (3 h) has passed, so POWER_CONNECTED
        // is dropped and WIFI_CONNECTED alone decides.
        long diff = curTime - (lastRun + Math.min(frequency, since));

        if (diff < 0) {
            return false;
        }
        if (lastRun + since < curTime) return true;
        int evnCnt = events.size();
        List<ScheduleManager.Event> pending = new ArrayList<ScheduleManager.Event>(events);
        // With no events the delay is 0 and the loop below never runs, which avoids a division by
        // zero.
        long delay = evnCnt > 0 ? ((since - Math.min(frequency, since)) / evnCnt) : 0;
        for (int cnt = 1; cnt <= evnCnt; cnt++) {
            long offset = delay * cnt;
            if (curTime > offset + (lastRun + Math.min(frequency, since))) {
                // Removes from the tail, so POWER_CONNECTED is relaxed before WIFI_CONNECTED. The
                // removal applies to this call only.
                pending.remove(pending.size() - 1);
            }
        }
        // Each remaining event needs hasMeasurementRelatedToEventName to return true, checked on a
        // new ScheduleManager each time; once every condition is relaxed, the empty list leaves
        // the result true.
        boolean isDue = true;
        for (ScheduleManager.Event evn : pending) {
            if (!(new ScheduleManager().hasMeasurementRelatedToEventName(evn.name()))) {
                isDue = false;
                break;
            }
        }
        return isDue;
    }

    public boolean isUploadable(MeasurementManager.MeasurementClass curMeasurement) {
        // Only these eight measurement classes are uploadable; every other class gives false.
        return curMeasurement == MeasurementManager.MeasurementClass.CORE_X_SPEED ||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_REPORT ||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_UDP||
                curMeasurement == MeasurementManager.MeasurementClass.REFLECTION||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST ||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST ||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST ||
                curMeasurement == MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }
}
