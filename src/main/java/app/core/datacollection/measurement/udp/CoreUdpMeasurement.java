package app.core.datacollection.measurement.udp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.udptest.UdpMeasurementResult;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.apikey.DeviceInfoProvider;
import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.CompositeMeasurement;
import app.measurement.FinishListener;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResultSet;
import app.measurement.NamedRecord;
import app.measurement.UdpDatabase;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.core.measurement.base.BaseMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import app.telephony.NetworkSource;
import app.upload.UploadScheduler;
import app.util.PrefStore;

/**
 * A UDP test with the core snapshot taken alongside: the exchange (UdpEchoExchange) and the
 * snapshot give one row in the "udp" table, which is uploaded at once when allowed.
 */
public class CoreUdpMeasurement extends BaseMeasurement implements ResultMeasurement, DataSource {
    public MeasurementResultSet result;
    public CompositeMeasurement composite;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_UDP;
    }

    @Override
    public int getTimeRequired() {
        // the sending time at the target rate plus the wait for the last echoes
        org.json.JSONObject json = ConfigHolder.getInstance().config.settings.json;
        int kbps = Math.max(1, json.optInt("udp_target_send_kbps", 100));
        long sendMs = (long) json.optInt("udp_packets", 100) * json.optInt("udp_payload_size", 160) * 8 / kbps;
        return (int) (sendMs + json.optLong("udp_timeout_ms", 2000));
    }

    @Override
    public void perform(final MeasurementInstruction instruction) {
        begin();
        instruction.time = System.currentTimeMillis();
        MeasurementInstruction snapshot = new MeasurementInstruction(instruction);
        // the snapshot is stored only as part of this test's row
        snapshot.saveToDb = false;
        final CountDownLatch snapshotDone = new CountDownLatch(1);
        composite = new CompositeMeasurement();
        composite.addOnFinishListener(new FinishListener() {
            @Override
            public void onFinished() {
                snapshotDone.countDown();
            }
        });
        composite.perform(snapshot);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig config = ConfigHolder.getInstance().config;
                UdpMeasurementResult udp = new UdpMeasurementResult();
                udp.data = UdpEchoExchange.run(AppContextHolder.appContext, instruction.name, config.settings.json);
                try {
                    // the snapshot ends by itself after its time; past a grace second it is left out
                    snapshotDone.await(composite.getTimeRequired() + 1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }
                MeasurementResultSet.Builder builder = new MeasurementResultSet.Builder();
                MeasurementResult record = composite.retrieveResult();
                if (record instanceof NamedRecord) {
                    ((NamedRecord) record).name = instruction.name;
                }
                builder.add(record);
                builder.add(udp);
                result = new MeasurementResultSet(builder);
                if (instruction.saveToDb) {
                    UdpDatabase.getInstance();
                    ContentValues values = new ContentValues();
                    AppContextHolder.putSemiVariableValues(values);
                    result.fillContentValues(values);
                    UdpDatabase.database.insert("udp", null, values);
                }
                UploadScheduler scheduler = UploadScheduler.Holder.INSTANCE;
                scheduler.cache = config;
                if (scheduler.isUploadable(getType())) {
                    SendSingleDatabase sender = SendSingleDatabase.InstanceHolder.instance;
                    sender.sendConfig = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
                    sender.sendPendingMeasurements(getType(), CoreUdpMeasurement.this, UdpDatabase.getInstance(),
                            SendSingleDatabase.SendSchedule.IMMEDIATE, config);
                }
                finish();
            }
        }, "udp-test").start();
    }

    @Override
    public MeasurementResult retrieveResult() {
        return result;
    }

    @Override
    public String getQuery() {
        return "udp";
    }

    @Override
    public NetworkSource getNetworkSource() {
        return UdpDatabase.getInstance();
    }

    @Override
    public Cursor getCursor() {
        UdpDatabase.getInstance();
        return UdpDatabase.database.rawQuery("select * from udp order by _id asc limit 1000", null);
    }

    @Override
    public void update(int start, int end) {
        UdpDatabase.getInstance();
        SQLiteDatabase database = UdpDatabase.database;
        try {
            database.delete("udp", "_id>=? AND _id<=?", new String[]{String.valueOf(start), String.valueOf(end)});
        } catch (Exception ignored) {
        }
        try {
            database.execSQL("vacuum;");
        } catch (Exception ignored) {
        }
    }
}
