package app.task;

import app.measurement.MeasurementInstruction;

/**
 * Runs the measurement an instruction names.
 */
public class MeasurementRunner implements Runnable {

    public final MeasurementInstruction instruction;

    public MeasurementRunner(MeasurementInstruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public void run() {
        instruction.measurement.perform(instruction);
    }
}
