package com.raltatia.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReflectorRunnerTest {

    static final String CONFIG = "{\"scope\":{\"collect_only_public_methods_and_fields\":true,"
            + "\"collect_static_methods_and_fields\":false,\"collect_only_zero_argument_methods\":true,"
            + "\"run_sensor_scan\":true,\"run_network_capabilities\":false,\"services\":[],"
            + "\"objects\":[\"android.graphics.Rect\"]},"
            + "\"privacy_safeguards\":{\"method_pattern_whitelist\":[\"wid.*\"],"
            + "\"method_pattern_blacklist\":[],\"field_pattern_blacklist\":[\"bottom\"]},"
            + "\"size_safeguards\":{\"max_recursion_level\":2,\"max_number_of_elements\":%d,"
            + "\"max_string_length\":100000}}";

    final List<String> calls = new ArrayList<>();
    JSONObject result;

    ReflectorRunner runner() {
        Context context = RuntimeEnvironment.getApplication();
        return new ReflectorRunner(context, new SystemServiceProvider(context), new ReflectorListener() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onError(ReflectionStatus status) { calls.add(status.name()); }
            @Override public void onResultAvailable(ReflectionResult r) { result = r.getJsonObject(); calls.add("result"); }
            @Override public void onStop() { calls.add("stop"); }
        });
    }

    @Test
    public void reflectsTheConfiguredObjectWithinTheFiltersAndTheSensorScan() throws Exception {
        runner().start(new ReflectionConfig(new JSONObject(String.format(CONFIG, 10000))));

        assertEquals("[start, result, stop]", calls.toString());
        JSONObject rect = result.getJSONObject("classes").getJSONObject("Rect");
        assertEquals(0, rect.getInt("left"));
        assertEquals(0, rect.getInt("width"));
        assertFalse(rect.has("bottom"));
        assertFalse(rect.has("height"));
        assertTrue(result.getJSONObject("classes").has("getSensorList"));
        assertTrue(result.getJSONObject("featureInfo").has("android.hardware.wifi"));
    }

    @Test
    public void aResultOverTheElementLimitIsReportedAsAnErrorOnly() throws Exception {
        runner().start(new ReflectionConfig(new JSONObject(String.format(CONFIG, 3))));

        assertEquals("[start, REACHED_LIMIT_ELEMENT_SIZE]", calls.toString());
        assertNull(result);
    }
}
