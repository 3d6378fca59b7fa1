package app.measurement;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * A streaming video test tagged with the Raltatia measurement type and label.
 */
public class RaltatiaVideoTest extends StreamingVideoTest {
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getLabel() {
        return "RALTATIA";
    }
}
