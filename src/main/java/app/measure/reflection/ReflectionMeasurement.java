/*
 * Runs one reflection measurement from the app config's reflection JSON and serves stored
 * reflection rows to the sender. perform builds a fresh result, then either reports a missing
 * configuration at once or starts a runner. That runner's ReflectionListener fills the result and
 * calls back into this object. The same object reads the reflection table in batches and deletes
 * rows in a given id range.
 */
package app.measure.reflection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.reflection.ReflectionMeasurementResult;
import com.raltatia.reflection.ReflectionConfig;
import com.raltatia.reflection.ReflectorListener;
import com.raltatia.reflection.ReflectorRunner;
import com.raltatia.reflection.SystemServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.sdk.results.MeasurementResult;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.ReflectionDatabase;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.telephony.NetworkSource;

public class ReflectionMeasurement extends FinishListenerBase implements ResultMeasurement, DataSource {
    /**
     * Optional; notified by ReflectionListener when the run starts and stops.
     */
    public ReflectionStateListener listener;
    public ReflectionMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.REFLECTION;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction request) {
        result = new ReflectionMeasurementResult();
        // A request time of 0 is replaced by the current clock time, while a positive value such
        // as 1500 is kept.
        result.time = request.time > 0 ? request.time : System.currentTimeMillis();
        result.name = request.name;

        Context context = AppContextHolder.appContext;
        AppConfig config = ConfigHolder.getInstance().config;
        JSONObject json = config.reflectionConfig.json;

        // An empty JSON object counts as no configuration, so the measurement ends with an error
        // result and no runner is started.
        if (json.toString().equalsIgnoreCase("{}")) {
            reportError(ReflectorListener.ReflectionStatus.CONFIGURATION_NOT_PROVIDED);
            return;
        }

        ReflectorListener listener =
                new ReflectionListener(this, config, request);

        ReflectorRunner reflector = new ReflectorRunner(context,
                new SystemServiceProvider(context), listener);

        reflector.start(new ReflectionConfig(json));
    }

    /**
     * Needs result to be set by perform first. The status becomes a one-key object under ERROR,
     * stored as text, and finish is signalled even if that JSON step fails.
     */
    public final void reportError(ReflectorListener.ReflectionStatus status) {
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("ERROR", status.toString());
            result.reflection = statusJson.toString();
        } catch (JSONException ignored) {
        }
        notifyFinished();
    }

    @Override
    public MeasurementResult retrieveResult() {
        return result;
    }

    @Override
    public String getQuery() {
        return "reflection";
    }

    @Override
    public NetworkSource getNetworkSource() {
        return ReflectionDatabase.getInstance();
    }


    @Override
    public void update(int start, int end) {
        ReflectionDatabase.getInstance();
        SQLiteDatabase database = ReflectionDatabase.database;
        // Both bounds are inclusive: start 5 and end 9 delete rows 5 through 9.
        String query = "delete from reflection where _id>=" + start + " AND _id<=" + end;
        try {
            database.execSQL(query);
        } catch (Exception ignored) {
        }
        try {
            // Runs even when the delete failed, since each statement swallows its own error;
            // vacuum reclaims the space the deleted rows held.
            database.execSQL("vacuum;");
        } catch (Exception ignored) {
        }
    }

    @Override
    public Cursor getCursor() {
        ReflectionDatabase.getInstance();
        // Returns at most 1000 rows per call, lowest id first.
        return ReflectionDatabase.database.rawQuery("select * from reflection order by _id asc limit 1000", null);
    }
}
