package app.upload;

import android.database.sqlite.SQLiteException;

import app.apikey.DeviceInfoProvider;
import app.util.PrefStore;
import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.TelephonyProvider;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uploads pending rows for each data-source measurement class, one class after another.
 */
public class SendExecutor
{
    public static class SendFlags
    {
        /**
         * Volatile so other threads see it; it is true for the length of sendMeasurements.
         */
        public static volatile boolean running;
        /**
         * Built on the first call and reused by every later call.
         */
        public static List<MeasurementManager.MeasurementClass> measurementClasses;
    }

    /** Sends on a thread of its own. */
    public static void runSend() {
        new Thread(SendExecutor::sendMeasurements).start();
    }

    public static void sendMeasurements()
    {
        SendFlags.running = true;

        if (SendFlags.measurementClasses == null) {
            SendFlags.measurementClasses = new ArrayList<MeasurementManager.MeasurementClass>();
            for (MeasurementManager.MeasurementClass mc : MeasurementManager.MeasurementClass.values()) {
                if (mc != MeasurementManager.MeasurementClass.EMPTY) {
                    // EMPTY and DAILY are left out. Only types that implement DataSource are kept,
                    // because the loop casts each measurement to DataSource.
                    if (mc != MeasurementManager.MeasurementClass.DAILY &&
                            DataSource.class.isAssignableFrom(mc.getMeasurementType())) {
                        SendFlags.measurementClasses.add(mc);
                    }
                }
            }
        }

        Iterator<MeasurementManager.MeasurementClass> it = SendFlags.measurementClasses.iterator();
        while (it.hasNext()) {
            MeasurementManager.MeasurementClass klass = it.next();
            DataSource measurement = (DataSource) klass.getMeasurement();

            try {
                // The config is reloaded and put on the shared sender for every class.
                DeviceInfoProvider conf = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
                SendSingleDatabase sendDB = SendSingleDatabase.InstanceHolder.instance;
                sendDB.sendConfig = conf;
                TelephonyProvider networkSource = (TelephonyProvider) measurement.getNetworkSource();
                AppConfig cfg = ConfigHolder.getInstance().config;
                sendDB.sendPendingMeasurements(klass, measurement, networkSource, SendSingleDatabase.SendSchedule.STANDARD, cfg);
            } catch (SQLiteException e) {
                // this measurement class is skipped
            }
        }

        SendFlags.running = false;
    }
}
