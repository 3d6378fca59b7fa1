/*
 * Relays the callbacks of one reflection run to its ReflectionMeasurement. Errors go to
 * reportError, and the result is stored on the owner's result and, if requested, also saved to the
 * reflection table. Start and stop are passed on to the owner's optional state listener. On stop
 * it may upload pending reflection rows at once, then reports the measurement finished.
 */
package app.measure.reflection;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.reflection.ReflectionMeasurementResult;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.reflection.ReflectionResult;
import com.raltatia.reflection.ReflectorListener;

import app.apikey.DeviceInfoProvider;
import sdk.settings.AppSettings;
import app.measurement.MeasurementInstruction;
import app.measurement.ReflectionDatabase;
import app.sdk.helpers.AppContextHolder;
import app.upload.UploadScheduler;
import app.util.PrefStore;

public class ReflectionListener implements ReflectorListener {
    public final ReflectionMeasurement owner;
    public final AppSettings settings;
    public final MeasurementInstruction request;

    public ReflectionListener(
            ReflectionMeasurement owner, AppSettings settings, MeasurementInstruction request) {
        this.owner = owner;
        this.settings = settings;
        this.request = request;
    }

    @Override
    public void onError(ReflectionStatus status) {
        // reportError writes the status into the result and also signals finish.
        owner.reportError(status);
    }

    @Override
    public void onResultAvailable(ReflectionResult reflectionResult) {
        // Stored as JSON text on the owner's result, which retrieveResult later returns.
        owner.result.reflection = reflectionResult.getJsonObject().toString();

        if (request.saveToDb) {
            // Called before the static database field is read, the same order the owner's database
            // methods use.
            ReflectionDatabase.getInstance();
            ReflectionMeasurementResult result = owner.result;
            ContentValues values = new ContentValues();
            result.fillContentValues(values);
            // Adds its columns to the same row before the insert.
            AppContextHolder.putSemiVariableValues(values);
            ReflectionDatabase.database.insert("reflection", null, values);
        }
    }

    @Override
    public void onStart() {
        ReflectionStateListener listener = owner.listener;
        // The state listener is optional and is read fresh from the owner on each callback.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        ReflectionStateListener listener = owner.listener;
        if (listener != null) {
            listener.onStop();
        }
        UploadScheduler scheduler = UploadScheduler.Holder.INSTANCE;
        // The scheduler is a shared singleton. Its settings are replaced with this run's before
        // isUploadable is checked.
        scheduler.cache = settings;
        if (scheduler.isUploadable(MeasurementManager.MeasurementClass.REFLECTION)) {
            DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
            SendSingleDatabase sender = SendSingleDatabase.InstanceHolder.instance;
            sender.sendConfig = deviceInfoProvider;
            // The owner is passed as the data source; it serves rows through getCursor in batches
            // of up to 1000.
            sender.sendPendingMeasurements(MeasurementManager.MeasurementClass.REFLECTION, owner, ReflectionDatabase.getInstance(),
                    SendSingleDatabase.SendSchedule.IMMEDIATE, settings);
        }
        // Finish is signalled only after the upload call returns.
        owner.notifyFinished();
    }
}
