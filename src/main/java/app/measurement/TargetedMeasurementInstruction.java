/*
 * An instruction that also carries the provider record it targets; the three-argument constructor
 * takes its name from that record and leaves sampleIndices null, while the copy constructor sets
 * neither field.
 */
package app.measurement;

import app.measurement.contracts.Measurement;

import sdk.core.model.ProviderRecord;

public class TargetedMeasurementInstruction extends MeasurementInstruction {
    public ProviderRecord source;
    public int[] sampleIndices;

    public TargetedMeasurementInstruction(MeasurementInstruction measurementInstruction) {
        super(measurementInstruction);
    }

    public TargetedMeasurementInstruction(Measurement measurement, boolean saveToDb, ProviderRecord sourceTarget) {
        super(sourceTarget.name, measurement, saveToDb);
        this.source = sourceTarget;
        this.sampleIndices = null;
    }
}
