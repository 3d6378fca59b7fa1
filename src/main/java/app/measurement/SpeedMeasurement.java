/*
 * Runs a speed test alongside a ping composite, a telephony collector and a location measurement,
 * then stores and uploads the merged result and decides what runs next. perform starts the side
 * measurements with a copy of the instruction that has saving turned off, creates the speed runner
 * and registers a completion callback. That callback builds a MeasurementResultSet for each
 * composite result, inserts it into the speed table, notifies finishListeners and may send it
 * immediately. For background runs it may then chain a video test or a UDP test before finish. The
 * static running flag blocks overlapping runs unless the new run is manual.
 */
package app.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.network.NetworkMonitor;
import app.measurement.sdk.internal.core.device.DeviceInfo;
import app.measurement.sdk.internal.core.monitor.ConnectivitySource;
import app.telephony.TelephonyManagerSource;
import app.measurement.sdk.internal.core.monitor.Monitor;
import sdk.core.telephony.NetworkDetailsFactory;
import app.sdk.results.MeasurementResult;
import sdk.settings.AppSettings;
import sdk.core.config.SpeedTestConfig;
import sdk.core.model.ProviderRecord;
import app.config.ConfigHolder;
import app.apikey.DeviceInfoProvider;
import app.storage.AppDataStore;
import app.sdk.core.measurement.base.BaseMeasurement;
import app.measurement.collect.LocationMeasurement2;
import app.measurement.collect.PublicIpMeasurement;
import app.sdk.core.measurement.collect.TelephonyCollector;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.Measurement;
import app.measurement.contracts.ResultMeasurement;
import app.measure.phone.ContinuousMonitor;
import app.speedtest.core.CompletionListener;
import app.speedtest.core.SpeedTestMeasurement;
import app.core.datacollection.measurement.udp.UdpMeasurement;
import app.upload.UploadScheduler;
import app.telephony.Task;
import app.telephony.NetworkSource;
import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;

import org.json.JSONObject;

/**
 * Orchestrater of speed tests.
 */
public class SpeedMeasurement extends BaseMeasurement implements ResultMeasurement, ListenerProvider, DataSource
{
    /**
     * Static, so it is shared by all instances: it is set when a run starts and cleared when the
     * speed runner completes, and while it is set a non-manual perform returns at once.
     */
    public static boolean running;
    /**
     * Copy-on-write, so listeners can be added or removed while the completion callback iterates
     * over them.
     */
    public final transient List<CompletionListener> finishListeners = new CopyOnWriteArrayList<>();
    /**
     * Passed unchanged to each new speed runner; nothing in this class assigns it.
     */
    public transient SpeedTestConfig measurementSession;
    public CompositeMeasurement composite;
    public SpeedTestMeasurement speedRunner;
    /**
     * When set, perform hands it the side measurements and a new public IP source, and it is also
     * passed to the speed runner.
     */
    public transient UiUpdateReporter context;
    /**
     * Set by storeResults to the last merged result; it stays null until a run completes with at
     * least one non-null composite result.
     */
    public MeasurementResultSet result;
    public final Context appContext;
    public final Monitor networkInfoProvider;
    public final TelephonyManagerSource deviceInfo;
    public final NetworkDetailsFactory nrStateMatcher;
    public final ConfigHolder config;
    public final DeviceInfo settings;
    public TelephonyCollector downloadMeasurement;
    public LocationMeasurement2 locationMeasurement;

    /**
     * Every collaborator comes from a process-wide singleton, so AppContextHolder.appContext must
     * already be set before this constructor runs.
     */
    public SpeedMeasurement()
    {
        Context context = AppContextHolder.appContext;
        Monitor provider = new Monitor(new ConnectivitySource(AppDataStore.Holder.INSTANCE, (ConnectivityManager) AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)));
        TelephonyManagerSource deviceInfo = Task.INSTANCE;
        NetworkDetailsFactory matcher = new NetworkDetailsFactory(new NrStateRegexMatcher(SdkEnvironment.getInstance()));
        ConfigHolder config = ConfigHolder.getInstance();
        AppDataStore env = AppDataStore.Holder.INSTANCE;
        this.appContext = context;
        this.networkInfoProvider = provider;
        this.deviceInfo = deviceInfo;
        this.nrStateMatcher = matcher;
        this.config = config;
        this.settings = env;
    }

    @Override
    public NetworkSource getNetworkSource()
    {
        return SpeedDatabase.getInstance();
    }

    @Override
    public Cursor getCursor()
    {
        SpeedDatabase.getInstance();
        // Returns at most the 1000 oldest rows by _id; update later deletes a range of those ids.
        return SpeedDatabase.database.rawQuery("select * from speed order by _id asc limit 1000", null);
    }

    /**
     * Deletes the rows whose ids fall in the inclusive range minId..maxId, so 5 and 9 remove ids 5
     * through 9, then vacuums the file; an error in either step is ignored and does not stop the
     * other step.
     */
    @Override
    public void update(int minId, int maxId)
    {
        SpeedDatabase.getInstance();
        SQLiteDatabase db = SpeedDatabase.database;
        String query = "delete from speed where _id>=" + minId + " AND _id<=" + maxId;
        try
        {
            db.execSQL(query);
        }
        catch (Exception e)
        {
        }
        try
        {
            db.execSQL("vacuum;");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners()
    {
        // Asks a fresh CompositeMeasurement for its monitors, so the answer does not depend on
        // whether perform has run.
        return new CompositeMeasurement().getRequiredListeners();
    }

    @Override
    public int getTimeRequired()
    {
        // Valid only after perform has set composite and speedRunner; requireNonNull throws if
        // speedRunner is null. A composite needing 30000 ms gives 30000, and one needing 5000
        // gives the 20000 floor.
        int timeRequired = composite.getTimeRequired();
        Objects.requireNonNull(speedRunner);
        // minimum time the speed test needs
        return Math.max(timeRequired, 20000);
    }

    @Override
    public MeasurementManager.MeasurementClass getType()
    {
        return MeasurementManager.MeasurementClass.CORE_X_SPEED;
    }

    /**
     * Runs a UDP measurement as the last stage and calls finish when it reports done; the name
     * becomes the instruction name, such as udp_after_speed or udp_after_video.
     */
    public final void runFollowUp(String name)
    {
        UdpMeasurement udp = new UdpMeasurement();
        MeasurementInstruction inst = new MeasurementInstruction(name, MeasurementManager.MeasurementClass.CORE_X_UDP, true);
        udp.addOnFinishListener(new FinishListener()
        {
            @Override
            public void onFinished()
            {
                finish();
            }
        });
        udp.perform(inst);
    }

    @Override
    public void perform(final MeasurementInstruction instruction)
    {
        // A manual run sets the speed runner's static stopped flag and then starts anyway, while
        // any other run is dropped.
        if (running)
        {
            if (instruction.name.equals("manual"))
            {
                SpeedTestMeasurement.stopped = true;
            }
            else
            {
                return;
            }
        }
        begin();
        running = true;
        // The time is stamped before the ping instruction is copied from this instruction.
        instruction.time = System.currentTimeMillis();
        final MeasurementInstruction pingInstruction = new MeasurementInstruction(instruction);
        // The side measurements get a copy with saving turned off; the combined row is written by
        // storeResults under the original instruction's flag.
        pingInstruction.saveToDb = false;
        this.composite = new CompositeMeasurement();
        this.composite.perform(pingInstruction);
        this.downloadMeasurement = new TelephonyCollector();
        this.downloadMeasurement.perform(pingInstruction);
        this.locationMeasurement = new LocationMeasurement2();
        this.locationMeasurement.perform(pingInstruction);
        // Hands the live side measurements to the UI reporter, if one was attached before perform.
        if (this.context != null)
        {
            this.context.compositeMeasurement = composite;
            this.context.locationMeasurement = locationMeasurement;
            this.context.downloadMeasurement = downloadMeasurement;
            this.context.ipSource = new PublicIpMeasurement();
        }
        // Captured now, so the callback keeps using these settings even if config.config is
        // replaced later.
        final AppSettings appSettings = config.config;
        NetworkMonitor stateProvider = new NetworkMonitor(AppContextHolder.appContext, settings, SdkEnvironment.getInstance());
        this.speedRunner = new SpeedTestMeasurement(appContext, deviceInfo, settings, context, stateProvider, measurementSession, networkInfoProvider, nrStateMatcher, ConfigHolder.getInstance());
        CompletionListener speedExec = new CompletionListener()
        {
            @Override
            public void onComplete()
            {
                // Cleared first, so a new run may start while results are stored and follow-ups
                // run.
                running = false;
                // The map holds one composite result per TelephonyManager, and each non-null
                // result becomes its own row.
                Map<TelephonyManager, MeasurementResult> resultMap = SpeedMeasurement.this.composite.getResultsByTelephony();
                storeResults(resultMap, instruction, SpeedMeasurement.this.locationMeasurement, speedRunner, SpeedMeasurement.this.downloadMeasurement);
                for (CompletionListener l : SpeedMeasurement.this.finishListeners)
                {
                    l.onComplete();
                }

                // The upload check and the send use the settings captured at start, and the send
                // is requested with the immediate schedule.
                UploadScheduler.Holder.INSTANCE.cache = appSettings;
                if (UploadScheduler.Holder.INSTANCE.isUploadable(
                        SpeedMeasurement.this.getType()))
                {
                    DeviceInfoProvider provider = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
                    SendSingleDatabase.InstanceHolder.instance.sendConfig = provider;
                    SendSingleDatabase.InstanceHolder.instance
                            .sendPendingMeasurements(
                                    SpeedMeasurement.this.getType(),
                                    SpeedMeasurement.this,
                                    SpeedDatabase.getInstance(),
                                    SendSingleDatabase.SendSchedule.IMMEDIATE,
                                    appSettings
                            );
                }

                // Only background runs chain further tests; foreground runs finish right after
                // storing.
                if (instruction.background)
                {
                    ConfigHolder videoConfig = SpeedMeasurement.this.config;
                    String afterSpeedTest = instruction.name;
                    // roll is uniform in 0..99, so a remote value of 30 starts a video test in
                    // about 30 of 100 runs; a missing or unreadable key leaves threshold at 0, and
                    // then no video test ever starts.
                    int roll = new Random().nextInt(100);
                    JSONObject remoteConfig = videoConfig.config.settings.json;
                    int threshold = 0;
                    try
                    {
                        threshold = remoteConfig.getInt("video_probability_post_speed");
                    }
                    catch (Exception e)
                    {
                    }
                    if (roll < threshold)
                    {
                        // The record's name selects the video test whose entry in
                        // ConfigHolder.videoTestNames has the same name; the first match found is
                        // used, and with no match the run finishes.
                        ProviderRecord record = videoConfig.getRecord(videoConfig.getKey());
                        String raw = record.name;
                        Measurement videoTest = null;
                        for (Map.Entry<Measurement, String> entry : ConfigHolder
                                .videoTestNames.entrySet())
                        {
                            if (entry.getValue().equals(raw))
                            {
                                videoTest = entry.getKey();
                                break;
                            }
                        }
                        if (videoTest != null)
                        {
                            // For any of these four video types, when there is no connection the
                            // run finishes without starting the test.
                            if ((videoTest.getType() == MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST ||
                                    videoTest.getType() == MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST ||
                                    videoTest.getType() == MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST ||
                                    videoTest.getType() == MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST)
                                    && !SendUtils.hasConnection(AppContextHolder.appContext))
                            {
                                SpeedMeasurement.this.finish();
                            }
                            else
                            {
                                TargetedMeasurementInstruction followUp = new TargetedMeasurementInstruction(videoTest.getType(), true, record);
                                // Maps the speed run name to a video run name: speeds_wifi gives
                                // video_wifi, speeds_oneshot gives video_oneshot, and any other
                                // non-empty name gives video. A null or empty name keeps whatever
                                // name the constructor set.
                                if (afterSpeedTest != null && !afterSpeedTest.isEmpty())
                                {
                                    followUp.name = (afterSpeedTest.equals("speeds_wifi")) ? "video_wifi" :
                                            ((afterSpeedTest.equals("speeds_oneshot")) ? "video_oneshot" : "video");
                                }
                                videoTest.perform(followUp);
                            }
                        }
                        else
                        {
                            SpeedMeasurement.this.finish();
                        }

                        // When the config is enabled, the video test's finish starts the UDP
                        // follow-up udp_after_video, which in turn calls finish; the cast requires
                        // the video test to implement FinishNotifier.
                        if (videoTest != null && videoConfig.isEnabled())
                        {
                            ((FinishNotifier) videoTest).addOnFinishListener(new SpeedFollowUpListener(SpeedMeasurement.this));
                        }
                        // Skips the choice below, which applies only to runs where no video test
                        // was rolled.
                        return;
                    }
                    // With no video rolled, an enabled config runs the UDP test udp_after_speed,
                    // whose listener calls finish; otherwise the run finishes at once.
                    if (videoConfig.isEnabled())
                    {
                        SpeedMeasurement.this.runFollowUp("udp_after_speed");
                    }
                    else
                    {
                        SpeedMeasurement.this.finish();
                    }
                }
                else
                {
                    SpeedMeasurement.this.finish();
                }
            }
        };
        // The callback is registered before perform, so a completion reported during perform is
        // still seen.
        this.speedRunner.listeners.add(speedExec);
        this.speedRunner.perform(instruction);
    }

    @Override
    public MeasurementResult retrieveResult()
    {
        return this.result;
    }

    /**
     * For each non-null composite result, names it after the instruction, attaches the location if
     * it has a fix, and merges it with the speed runner's and the collector's results into
     * this.result. It inserts that merge into the speed table when saveToDb is set. The last
     * result processed is the one retrieveResult returns.
     */
    private void storeResults(Map<TelephonyManager, MeasurementResult> resultMap, MeasurementInstruction instruction, LocationMeasurement2 locationMeasurement, SpeedTestMeasurement speedRunner, TelephonyCollector downloadMeasurement)
    {
        for (MeasurementResult result : resultMap.values())
        {
            if (result != null)
            {
                NamedRecord record = (NamedRecord) result;
                record.name = instruction.name;

                LocationMeasurementResult lmr = (LocationMeasurementResult) locationMeasurement.retrieveResult();
                // A latitude of exactly 0 counts as no fix, so such a location is not attached.
                if (lmr != null && lmr.getLocation() != null && lmr.getLocation().mLatitude != 0)
                {
                    record.children.put(LocationMeasurementResult.class, lmr);
                }

                MeasurementResultSet.Builder builder = new MeasurementResultSet.Builder();
                builder.add(speedRunner.result);
                builder.add(record);
                // The collector is finished before its result is read, and this happens once per
                // composite result.
                downloadMeasurement.finish();
                builder.add(downloadMeasurement.result);
                this.result = new MeasurementResultSet(builder);

                if (instruction.saveToDb)
                {
                    SpeedDatabase.getInstance();
                    ContentValues values = new ContentValues();
                    // The common device columns go in first; fillContentValues then adds the name
                    // column and each result's columns, and a later put with the same key
                    // overwrites an earlier one.
                    AppContextHolder.putSemiVariableValues(values);
                    this.result.getClass().getSimpleName();
                    this.result.fillContentValues(values);
                    SpeedDatabase.database.insert("speed", null, values);
                }

            }
        }
    }

    @Override
    public String getQuery()
    {
        // The same table name that getCursor and update use.
        return "speed";
    }
}
