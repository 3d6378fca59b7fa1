/*
 * Holds the settings for running one measurement: its name, the measurement object, whether its
 * result is stored in the database, a time value and a background flag. A copy constructor lets
 * one instruction be derived from another.
 */
package app.measurement;

import app.measurement.contracts.Measurement;

public class MeasurementInstruction {

    public static MeasurementInstruction shared = null;

    public String name;

    public Measurement measurement;

    public boolean saveToDb = true;

    public long time = -1;

    public boolean background = true;

    /**
     * Copies every field, so the copy and the source refer to the same measurement object.
     */
    public MeasurementInstruction(MeasurementInstruction configuration) {
        this.name = configuration.name;
        this.saveToDb = configuration.saveToDb;
        this.time = configuration.time;
        this.measurement = configuration.measurement;
        this.background = configuration.background;
    }

    /**
     * Leaves time at -1 and background at true.
     */
    public MeasurementInstruction(String name, Measurement measurement, boolean saveToDb) {
        this.name = name;
        this.measurement = measurement;
        this.saveToDb = saveToDb;
    }

    @Override
    public String toString() {
        return "MeasurementInstruction{" +
                "mMeasurement=" + measurement +
                ", mName='" + name + '\'' +
                ", saveToDb=" + saveToDb +
                ", mTime=" + time +
                ", mIsBackground=" + background +
                '}';
    }
}
