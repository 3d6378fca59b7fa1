package app.measurement.collect;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * Whether the screen is on and locked, in the shared screen result.
 */
public class ScreenOnOffMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient ScreenMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SCREEN_ON_OFF;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Context context = AppContextHolder.appContext;
        result = ScreenMeasurementResult.getInstance();
        result.isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        result.isScreenLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
