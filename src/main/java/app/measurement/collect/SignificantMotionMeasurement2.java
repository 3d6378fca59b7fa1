/*
 * Arms a one-shot trigger sensor, whose type each subclass supplies, for two seconds and forwards
 * any trigger to the subclass callback. perform looks up the shared SensorManager and requests the
 * trigger; both a timer and retrieveResult cancel it. The object from getCallback also serves as
 * the measurement result, so a subclass must return something that is both a TimedCallback and a
 * MeasurementResult.
 */
package app.measurement.collect;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(18)
public abstract class SignificantMotionMeasurement2 extends FinishListenerBase implements ResultMeasurement {
	/**
	 * The SensorManager is static, fetched on the first perform and then shared by all instances.
	 */
	public static SensorManager sSensorManager;
	public Sensor mSensor;

	@Override
	public void perform(MeasurementInstruction instruction) {
		if(Build.VERSION.SDK_INT < 18) {
			return;
		}

		if (sSensorManager == null) {
			sSensorManager = (SensorManager) app.sdk.helpers.AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE);
		}
		mSensor = sSensorManager.getDefaultSensor(getSensorType());
		// When no sensor of that type exists, no trigger is requested, yet the cancel timer is
		// still scheduled.
		if(mSensor != null) {
			sSensorManager.requestTriggerSensor(mTriggerEventListener, mSensor);
		}

		Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mTriggerEventListener != null) {
					try {
						sSensorManager.cancelTriggerSensor(mTriggerEventListener, mSensor);
					} catch (IllegalArgumentException ipe) {
					}
				}
			}
		}, 2000);
	}

	public abstract TimedCallback getCallback();

	public final TriggerEventListener mTriggerEventListener = new TriggerEventListener() {
		@Override
		public void onTrigger(TriggerEvent event) {
			// Each trigger passes the fixed 2000 ms to the callback.
			getCallback().onDelay(2000);
		}
	};

	@Override
	public MeasurementResult retrieveResult() {
		if (Build.VERSION.SDK_INT >= 18) {
			try {
				sSensorManager.cancelTriggerSensor(mTriggerEventListener, mSensor);
			} catch (IllegalArgumentException ipe) {
			}
		}

		notifyFinished();
		// The cast throws ClassCastException when the callback is not a MeasurementResult.
		return (MeasurementResult) getCallback();
	}

	public abstract int getSensorType();
}
