package app.performance;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.AppChoiceLoader;
import app.model.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;

import app.sdk.helpers.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class encapsulating performance requirements configuration for individual apps. It handles the
 * task of loading the data from a raw resource and evaluating the speed test result using the
 * provided requirements.
 */
public class PerformanceConfig {

    public List<AppPerformance> apps;
    public PerformanceRequirements overallRequirements;
    public final Context context;
    public List<AppChoiceLoader> results = new ArrayList<>();
    public List<AppChoiceLoader> validResults = new ArrayList<>();

    public PerformanceConfig(Context context) {
        this.context = context;
    }

    /**
     * Compares the names of two apps.
     *
     * @param a the first {@link AppPerformance} object
     * @param b the second {@link AppPerformance} object
     * @return  a negative integer, zero, or a positive integer as the first argument is less
     *          than, equal to, or greater than the second, according to the alphabetical order
     */
    public static int compareByName(AppPerformance a, AppPerformance b) {
        return a.appName.compareTo(b.appName);
    }

    /**
     * A read error is logged and then parsed anyway, so a partial read usually surfaces as a
     * JSONException from the final parse.
     */
    public JSONObject readConfigJson() throws IOException, JSONException {
        Resources resources = context.getResources();
        InputStream rawResourceStream = resources
                .openRawResource(R.raw.app_performance_config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(rawResourceStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            AppContextHolder.printException("PerformanceConfig", e);
        } finally {
            rawResourceStream.close();
        }
        return new JSONObject(writer.toString());
    }

    /**
     * Builds {@link AppChoiceLoader} objects based on the loaded {@link #apps}. An object is
     * created for every loaded app.
     *
     * @return list of {@link AppChoiceLoader} objects for all loaded apps
     */
    public List<AppChoiceLoader> buildResults() {
        ensureLoaded();
        // Throws if loading failed, because apps is still null.
        List<AppPerformance> appsForBuildResults = apps;
        results.clear();
        validResults.clear();
        for (AppPerformance app : appsForBuildResults) {
            AppChoiceLoader appChoiceLoader = new AppChoiceLoader(app,
                    SpeedTestDatabase.getInstance(context).speedTestDao());
            results.add(appChoiceLoader);

            // Only loaders that found their app at a real position (not -1) count as valid.
            if (appChoiceLoader.found && appChoiceLoader.position != -1) {
                validResults.add(appChoiceLoader);
            }

        }
        return results;
    }

    /**
     * Gets the valid {@link AppChoiceLoader} objects. The list is rebuilt unless the
     * configuration has just been loaded by this call.
     *
     * @return list of {@link AppChoiceLoader} objects which are valid
     */
    public List<AppChoiceLoader> getValidResults() {
        // When loading happens now, parseConfig has already run buildResults, so it is not
        // repeated.
        if (!ensureLoaded()) {
            buildResults();
        }
        return validResults;
    }

    /**
     * Get the performance for a given speed test using the requirements from this configuration.
     *
     * @param result the speed test result for which the performance should be evaluated
     * @return       the performance of this speed test result
     */
    public Performance getPerformance(SpeedTestResult result) {
        ensureLoaded();
        return AppPerformance.evaluateRequirements(overallRequirements, result);
    }

    /**
     * Reads the existing configuration and loads the data into the {@link #apps} list.
     *
     * @param jsonObject {@link JSONObject} object which has been loaded from a file and
     *                   containing app information
     */
    public void parseConfig(JSONObject jsonObject) throws JSONException {
        // An empty object leaves apps null, so every later ensureLoaded tries to read the resource
        // again.
        if (jsonObject.length() == 0) {
            return;
        }
        apps = new ArrayList<>();
        JSONArray appsJsonArray = jsonObject.getJSONArray("apps");
        for (int i = 0; i < appsJsonArray.length(); i++) {
            JSONObject appPerformanceJsonObject = appsJsonArray.getJSONObject(i);
            AppPerformance appPerformance = new AppPerformance(appPerformanceJsonObject);
            apps.add(appPerformance);
        }
        // Apps are kept in alphabetical order by name before anything else is built from them.
        Collections.sort(apps, PerformanceConfig::compareByName);
        ArrayList<PerformanceRequirements> appRequirements = new ArrayList<>();
        // apps is non-null at this point, so these ensureLoaded calls return without loading
        // again.
        ensureLoaded();
        List<AppPerformance> appsForParseConfig = apps;
        if (appsForParseConfig.size() == 0) {
            ensureLoaded();
            appsForParseConfig = apps;
        }
        for (AppPerformance app : appsForParseConfig) {
            appRequirements.add(app.overallRequirements);
        }
        // Merges the requirements of every app into one stricter set; with no apps the map stays
        // empty until the AWESOME step throws.
        overallRequirements = new PerformanceRequirements(appRequirements);
        // Rebuilds results and validResults, so a fresh load always has both lists ready.
        buildResults();
    }

    /**
     * @return true if loaded now, false if it was already loaded or could not be loaded
     */
    public final boolean ensureLoaded() {
        // Loading is tried only while apps is null. A parse that throws after apps is assigned
        // still counts as loaded.
        if (apps == null) {
            try {
                parseConfig(readConfigJson());
                return true;
            } catch (IOException | JSONException e) {
                AppContextHolder.printException("PerformanceConfig", e);
            }
        }
        return false;
    }

}
