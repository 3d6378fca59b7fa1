package app.performance;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement.SpeedMetric;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PerformanceRequirementsTest {

    @Test
    public void bundledAppsMergeIntoTheStrictestThresholds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InputStream in = context.getResources().openRawResource(R.raw.app_performance_config);
        JSONArray apps = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("apps");
        List<PerformanceRequirements> each = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            each.add(new PerformanceRequirements(apps.getJSONObject(i).getJSONArray("overall_requirements")));
        }
        PerformanceRequirements merged = new PerformanceRequirements(each);

        // awesome: the lowest latency limit and the highest speed limits of all apps
        assertEquals(40, merged.getRequirement(Performance.AWESOME).maxLatency);
        assertEquals(25000, merged.getRequirement(Performance.AWESOME).minDownload);
        assertEquals(Performance.VERY_GOOD, merged.getPerformance(60, SpeedMetric.LATENCY));
        assertEquals(Performance.POOR, merged.getPerformance(0, SpeedMetric.LATENCY));
        assertEquals(Performance.OK, merged.getPerformance(4000, SpeedMetric.DOWNLOAD));

        // the first set counts like any other: Netflix's 25000 first still wins
        each.add(0, each.remove(2));
        assertEquals(25000, new PerformanceRequirements(each).getRequirement(Performance.AWESOME).minDownload);
    }
}
