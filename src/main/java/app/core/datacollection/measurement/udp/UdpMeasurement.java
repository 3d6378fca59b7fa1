package app.core.datacollection.measurement.udp;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListener;
import app.measurement.MeasurementInstruction;
import app.sdk.core.measurement.base.BaseMeasurement;
import app.measurement.contracts.Measurement;

/**
 * The UDP test that routines and speed tests start: it runs the shared CORE_X_UDP measurement
 * (which stores and uploads the row) and finishes when that one does.
 */
public class UdpMeasurement extends BaseMeasurement implements Measurement {

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.UDP;
    }

    @Override
    public int getTimeRequired() {
        return MeasurementManager.MeasurementClass.CORE_X_UDP.getTimeRequired();
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        begin();
        final MeasurementManager.MeasurementClass test = MeasurementManager.MeasurementClass.CORE_X_UDP;
        test.addOnFinishListener(new FinishListener() {
            @Override
            public void onFinished() {
                test.removeOnFinishListener(this);
                finish();
            }
        });
        test.perform(instruction);
    }
}
