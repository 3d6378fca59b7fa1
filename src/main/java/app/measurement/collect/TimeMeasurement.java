/*
 * Records a timestamp as a measurement: perform takes the instruction's time when positive and the
 * current wall-clock time otherwise, and retrieveResult returns it after notifying finish
 * listeners.
 */
package app.measurement.collect;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import app.sdk.results.MeasurementResult;

public class TimeMeasurement extends FinishListenerBase implements ResultMeasurement {
	public TimeMeasurementResult result;

	@Override
	public void perform(MeasurementInstruction instruction) {
		String msg = "perform() called with: " +
				"instruction = [" + instruction + "]";
		result = new TimeMeasurementResult();
		long time;
		// For example, a null instruction or a time of 0 or -5 yields System.currentTimeMillis().
		if(instruction == null || instruction.time <= 0L) {
			time = System.currentTimeMillis();
		} else {
			time = instruction.time;
		}
		result.time = time;
	}

	@Override
	public MeasurementResult retrieveResult() {
		notifyFinished();
		return result;
	}

	@Override
	public MeasurementManager.MeasurementClass getType() {
		return MeasurementManager.MeasurementClass.TIME;
	}

	@Override
	public int getTimeRequired() {
		// No wait is needed, since the time is fixed during perform.
		return 0;
	}
}
