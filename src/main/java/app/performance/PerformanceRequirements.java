package app.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;

import app.sdk.helpers.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class encapsulating the performance requirements for all possible performances. The requirements
 * are stored as {@link PerformanceRequirement} objects, providing access to them by using
 * Performance as a key.
 */
public class PerformanceRequirements {

    public Map<Performance, PerformanceRequirement> requirementMap;

    /**
     * Bad entries are logged and skipped. A later entry for the same performance replaces an
     * earlier one.
     */
    public PerformanceRequirements(JSONArray jsonArray) {
        requirementMap = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PerformanceRequirement requirement = new PerformanceRequirement(jsonObject);
                requirementMap.put(requirement.performance, requirement);
            } catch (JSONException e) {
                AppContextHolder.printException("PerformanceRequirements", e);
            }
        }
    }

    /**
     * Evaluates a specified latency or speed value and returns the performance associated with it.
     *
     * @param value  latency or speed value to be evaluated
     * @param metric specifies which type of value is being evaluated – latency, download speed or
     *               upload speed
     * @return the performance of the given value
     */
    public Performance getPerformance(long value, PerformanceRequirement.SpeedMetric metric) {
        for (PerformanceRequirement requirement : getRequirementList()) {
            long threshold = requirement.thresholdFor(metric);
            // Speeds below 1000 are treated as being in a unit 1000 times larger, so the threshold
            // is scaled. For example, value 5 against threshold 3 is compared as 5 against 3000.
            if (metric != PerformanceRequirement.SpeedMetric.LATENCY && value < 1000) {
                threshold *= 1000;
            }
            boolean requirementTestedFor = PerformanceRequirement.inequalityTestFor(metric)
                    == PerformanceRequirement.InequalityTest.GREATER_BETTER;
            // Speed passes at or above the threshold. Latency passes at or below it, which is
            // inclusive, unlike evaluateRequirements.
            if (requirementTestedFor) {
                // download/upload speed test
                if (value >= threshold) {
                    return requirement.performance;
                }
            } else {
                // latency test
                if (value <= 0) {
                    // no latency in this case is considered poor performance
                    return Performance.POOR;
                }
                if (value <= threshold) {
                    return requirement.performance;
                }
            }
        }
        // if the value does not reach any of the requirements, performance is poor
        return Performance.POOR;
    }

    public PerformanceRequirement getRequirement(Performance performance) {
        return requirementMap.get(performance);
    }

    /**
     * Order matters: callers take the first match, so the best level must come first. Missing
     * levels appear as null entries.
     */
    public List<PerformanceRequirement> getRequirementList() {
        List<PerformanceRequirement> list = new ArrayList<>();
        list.add(getRequirement(Performance.AWESOME));
        list.add(getRequirement(Performance.VERY_GOOD));
        list.add(getRequirement(Performance.OK));
        list.add(getRequirement(Performance.POOR));
        return list;
    }

    @Override
    public String toString() {
        return requirementMap != null ? requirementMap.toString() : "mRequirementMap NULL";
    }

    /**
     * Merge constructor. The first set fills the map, and later sets tighten each level metric by
     * metric. Every input map must hold every performance, or get(p) throws.
     */
    public PerformanceRequirements(List<PerformanceRequirements> requirementsList) {
        requirementMap = new HashMap<>();
        for (PerformanceRequirements requirements : requirementsList) {
            for (Performance p : Performance.values()) {
                long latency = 0;
                long download = 0;
                long upload = 0;
                Performance performance = null;
                // for each type of test / metric
                for (PerformanceRequirement.SpeedMetric metric : PerformanceRequirement.SpeedMetric.values()) {
                    // value to append at this iteration
                    long value =
                            requirements.requirementMap.get(p).thresholdFor(metric);
                    // Metrics are merged in declaration order. A set seen first is stored and then
                    // merged with itself, so it is rebuilt with its own values.
                    if (!requirementMap.containsKey(p)) {
                        // map does not contain this performance
                        requirementMap.put(p, requirements.requirementMap.get(p));
                    }
                    // the PerformanceRequirements object already has requirements
                    // for this performance -- append the new info according to the rules
                    // e.g. take the lowest required value for latency
                    performance = p;
                    long oldValue =
                            requirementMap.get(p).thresholdFor(metric);
                    // Keep the higher value for speeds and the lower value for latency. For
                    // example, download limits of 10 and 20 merge to 20, and latency limits of
                    // 50 and 30 merge to 30.
                    if (PerformanceRequirement.inequalityTestFor(metric) ==
                            PerformanceRequirement.InequalityTest.GREATER_BETTER) {
                        // test for maximum value:
                        // take the highest required value for speed
                        if (value <= oldValue) {
                            // old value is higher, keep it
                            switch (metric) {
                                case LATENCY:
                                    latency = oldValue;
                                    break;
                                case DOWNLOAD:
                                    download = oldValue;
                                    break;
                                case UPLOAD:
                                    upload = oldValue;
                                    break;
                            }
                        } else {
                            switch (metric) {
                                case LATENCY:
                                    latency = value;
                                    break;
                                case DOWNLOAD:
                                    download = value;
                                    break;
                                case UPLOAD:
                                    upload = value;
                                    break;
                            }
                        }
                    } else {
                        // test for minimum value:
                        // take the lowest required value for latency
                        if (value >= oldValue) {
                            // old value is lower, keep it
                            switch (metric) {
                                case LATENCY:
                                    latency = oldValue;
                                    break;
                                case DOWNLOAD:
                                    download = oldValue;
                                    break;
                                case UPLOAD:
                                    upload = oldValue;
                                    break;
                            }
                        } else {
                            switch (metric) {
                                case LATENCY:
                                    latency = value;
                                    break;
                                case DOWNLOAD:
                                    download = value;
                                    break;
                                case UPLOAD:
                                    upload = value;
                                    break;
                            }
                        }
                    }
                }
                // Writes a combined requirement even after the first insert; on the first set the
                // fields hold that set's own values.
                requirementMap.put(p, new PerformanceRequirement(performance, latency, download,
                        upload));
            }
        }
        // Multiplying by 1.0f and rounding keeps the values, apart from float precision loss on
        // large numbers.
        requirementMap.put(Performance.AWESOME, new PerformanceRequirement(Performance.AWESOME,
                Math.round(requirementMap.get(Performance.AWESOME).maxLatency *
                        1.0f), Math.round(
                requirementMap.get(Performance.AWESOME).minDownload * 1.0f), Math.round(
                requirementMap.get(Performance.AWESOME).minUpload * 1.0f)));

    }

}
