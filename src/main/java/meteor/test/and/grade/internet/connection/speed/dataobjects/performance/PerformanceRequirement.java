/*
 * Links a Performance grade to the latency ceiling and speed floors it requires. It is built
 * either from explicit values or from a JSON object with the keys "perf", "maxLat", "minDl" and
 * "minUl". For a metric, inequalityTestFor gives the direction that counts as better and
 * thresholdFor gives the bound to compare against. Download and upload must reach their minimum,
 * while latency must stay at or below its maximum.
 */
package meteor.test.and.grade.internet.connection.speed.dataobjects.performance;

import app.sdk.helpers.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceRequirement
{

    public static enum InequalityTest
    {
        GREATER_BETTER, SMALLER_BETTER;
    }

    public static enum SpeedMetric
    {
        DOWNLOAD, UPLOAD, LATENCY;
    }


    public PerformanceRequirement(Performance performance, long latency, long downloadSpeed, long uploadSpeed)
    {
        this.maxLatency = 0L;
        this.minDownload = 0L;
        this.minUpload = 0L;
        this.performance = performance;
        maxLatency = latency;
        minDownload = downloadSpeed;
        minUpload = uploadSpeed;
    }


    /**
     * Parsing stops at the first error, so fields read before it keep their values and later ones
     * stay 0. For example, a missing "minUl" leaves minUpload at 0 but keeps the rest. If "perf"
     * fails, performance stays null.
     */
    public PerformanceRequirement(JSONObject parameters)
    {
        maxLatency = 0L;
        minDownload = 0L;
        minUpload = 0L;
        try
        {
            // An unknown grade name makes valueOf throw IllegalArgumentException, which the catch
            // below handles.
            performance = Performance.valueOf(parameters.getString("perf"));
            maxLatency = parameters.getLong("maxLat");
            minDownload = parameters.getLong("minDl");
            minUpload = parameters.getLong("minUl");
        }
        catch(JSONException | IllegalArgumentException e)
        {
            AppContextHolder.printException("PerformanceRequirement", e);
        }
    }


    public static InequalityTest inequalityTestFor(SpeedMetric metric){
        switch(metric){
            case DOWNLOAD:
                return InequalityTest.GREATER_BETTER;
            case UPLOAD:
                return InequalityTest.GREATER_BETTER;
            case LATENCY:
                return InequalityTest.SMALLER_BETTER;
        }
        return InequalityTest.SMALLER_BETTER;
    }


    /**
     * Download maps to minDownload, upload to minUpload and latency to maxLatency.
     */
    public long thresholdFor(SpeedMetric metric){
        switch(metric){
            case DOWNLOAD:
                return minDownload;
            case UPLOAD:
                return minUpload;
            case LATENCY:
                return maxLatency;
        }
        return 0L;
    }

    public Performance performance;
    public long maxLatency;
    public long minDownload;
    public long minUpload;
}
