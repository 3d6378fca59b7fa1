package app.measure.reflection;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.reflection.ReflectionMeasurementResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.MeasurementInstruction;
import app.sdk.helpers.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReflectionMeasurementTest {

    static final String CONFIG = "{\"scope\":{\"collect_only_public_methods_and_fields\":true,"
            + "\"collect_static_methods_and_fields\":false,\"collect_only_zero_argument_methods\":true,"
            + "\"run_sensor_scan\":false,\"run_network_capabilities\":false,\"services\":[],"
            + "\"objects\":[\"android.graphics.Rect\"]},"
            + "\"privacy_safeguards\":{\"method_pattern_whitelist\":[\"width\"],"
            + "\"method_pattern_blacklist\":[],\"field_pattern_blacklist\":[]}}";

    ReflectionMeasurement perform(JSONObject settings) {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ConfigHolder.getInstance().config = new AppConfig(settings);
        ReflectionMeasurement measurement = new ReflectionMeasurement();
        measurement.perform(new MeasurementInstruction("reflection", MeasurementManager.MeasurementClass.REFLECTION, true));
        return measurement;
    }

    @Test
    public void theRowCarriesTheReflectedFields() throws Exception {
        ReflectionMeasurement measurement = perform(new JSONObject().put("reflection_config", new JSONObject(CONFIG)));

        Cursor cursor = measurement.getCursor();
        cursor.moveToLast();
        JSONObject reflection = new JSONObject(cursor.getString(cursor.getColumnIndex("REFLECTION")));
        cursor.close();
        JSONObject rect = reflection.getJSONObject("classes").getJSONObject("Rect");
        assertEquals(0, rect.getInt("right"));
        assertEquals(0, rect.getInt("width"));
        assertEquals("reflection", ((ReflectionMeasurementResult) measurement.retrieveResult()).name);
    }

    @Test
    public void withoutConfigTheResultIsTheErrorJson() {
        ReflectionMeasurement measurement = perform(new JSONObject());

        assertEquals("{\"ERROR\":\"CONFIGURATION_NOT_PROVIDED\"}",
                ((ReflectionMeasurementResult) measurement.retrieveResult()).reflection);
    }
}
