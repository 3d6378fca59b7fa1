/*
 * A streaming video test that differs from its base only in the measurement type and label it
 * reports.
 */
package app.measurement;

import com.raltatia.datacollection.measurements.MeasurementManager;

public class NetflixVideoTest extends StreamingVideoTest {
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getLabel() {
        return "NETFLIX";
    }
}
