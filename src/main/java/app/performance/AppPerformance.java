package app.performance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.model.SpeedTestResult;
import app.network.format.ResourceLookup;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;

import app.sdk.helpers.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class storing the necessary information and performance requirements of individual apps. It
 * provides methods for reading the configuration data and evaluating each performance.
 */
public class AppPerformance {

    /**
     * Every field stays null if its key is missing, because the constructor logs JSON errors
     * instead of throwing.
     */
    public String packageName;
    public String appName;
    public PerformanceRequirements overallRequirements;
    public List<ActivityPerformance> activities;

    public AppPerformance(JSONObject jsonObject) {
        try {
            packageName = jsonObject.getString("package");
            appName = jsonObject.getString("name");
            JSONArray overallRequirementsJsonArray = jsonObject.getJSONArray("overall_requirements");
            overallRequirements = new PerformanceRequirements(overallRequirementsJsonArray);
            JSONArray activitiesJsonArray = jsonObject.getJSONArray("activities");
            activities = new ArrayList<>();
            // A malformed activity entry is logged and skipped, so the activity list can be
            // shorter than the JSON array.
            for (int i = 0; i < activitiesJsonArray.length(); i++) {
                try {
                    JSONObject activityJsonObject = activitiesJsonArray.getJSONObject(i);
                    ActivityPerformance activityPerformance = new ActivityPerformance(
                            activityJsonObject);
                    activities.add(activityPerformance);
                } catch (JSONException e) {
                    AppContextHolder.printException("AppPerformance", e);
                }
            }
            // the value is not used, but a missing entry still fails the parsing
            jsonObject.getString("icon_path");
        } catch (JSONException e) {
            AppContextHolder.printException("AppPerformance", e);
        }
    }

    /**
     * Evaluates a given speed test result using the requirements given as a parameter.
     *
     * @param requirements requirements to be used in the app performance evaluation
     * @param result       speed test result to be evaluated
     * @return the performance level of the speed test, or <code>null</code> if it could not be
     * evaluated
     */
    public static Performance evaluateRequirements(PerformanceRequirements requirements,
                                                   SpeedTestResult result) {
        if (requirements == null || result == null) {
            return null;
        }
        // Requirements are tried from best to worst, so the first level whose three limits are all
        // met wins. All three comparisons are strict, so a result exactly on a limit does not
        // reach that level.
        for (PerformanceRequirement requirement : requirements.getRequirementList()) {
            // A level missing from the map gives a null entry here, and dereferencing it throws.
            if (result.latency < requirement.maxLatency &&
                    result.downloadSpeed > requirement.minDownload &&
                    result.uploadSpeed > requirement.minUpload) {
                return requirement.performance;
            }

        }
        // if the result does not reach any of the requirements, performance is poor
        return Performance.POOR;
    }

    public String getIconName() {
        // For example "My App" becomes "icon_my_app". A null name throws here.
        return "icon_" + appName.toLowerCase().replace(" ", "_");
    }

    public int getIconResId(Context context) {
        return ResourceLookup.getResourceId(getIconName(), Drawable.class, context);
    }

    public Performance evaluate(SpeedTestResult result) {
        return AppPerformance.evaluateRequirements(overallRequirements, result);
    }

    public class ActivityPerformance {

        public String activityKey;
        public PerformanceRequirements requirements;

        public ActivityPerformance(JSONObject jsonObject) {
            try {
                activityKey = jsonObject.getString("key");
                JSONArray activityRequirementsJsonArray = jsonObject.getJSONArray("requirements");
                requirements = new PerformanceRequirements(activityRequirementsJsonArray);
            } catch (JSONException e) {
                AppContextHolder.printException("AppActivity", e);
            }
        }

    }

}
