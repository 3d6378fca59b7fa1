/*
 * A serializable measurement that reports its class and a time requirement, and runs when given a
 * measurement instruction.
 */
package app.measurement.contracts;

import com.raltatia.datacollection.measurements.MeasurementManager;

import java.io.Serializable;

import app.measurement.MeasurementInstruction;

public interface Measurement extends Serializable {

    int getTimeRequired();

    MeasurementManager.MeasurementClass getType();

    void perform(MeasurementInstruction cycle);
}
