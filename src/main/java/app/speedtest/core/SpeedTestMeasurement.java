/*
 * Runs a speed measurement as a queue of three sub-tests: latency, then download, then upload,
 * each given this object as its listener. perform resets the shared stop flag and the state, picks
 * transfer settings from the connection type or the background settings, builds the result and
 * prepares the first sub-test. Each advanceState call that is not cut short moves the state on and
 * records connection or generation switches through updateReliability. It then prepares the next
 * queued sub-test or, once the queue is empty, completes the run and notifies the listeners.
 * perform must come first, because both later methods read the result it creates.
 */
package app.speedtest.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.storage.AppDataStore;
import app.telephony.Task;
import app.telephony.TelephonyManagerSource;
import sdk.core.common.current.environment.SdkEnvironment;
import app.measurement.sdk.internal.core.device.DeviceInfo;
import app.measurement.sdk.internal.core.monitor.Monitor;
import app.measurement.sdk.internal.core.monitor.Sampler;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;
import sdk.core.config.SpeedTestConfig;
import sdk.core.network.NetworkMonitor;
import app.sdk.results.MeasurementResult;
import sdk.core.speedtest.LatencyTest;
import sdk.core.speedtest.upload.UploadServerSelector;
import sdk.core.speedtest.upload.UploadTest;
import sdk.core.telephony.NetworkDetailsFactory;
import app.sdk.helpers.AppContextHolder;
import speedtest.download.DownloadSpeedTest;

import org.json.JSONObject;

public class SpeedTestMeasurement extends FinishListenerBase implements BaseSpeedTest.ProgressListener, ResultMeasurement {

    /**
     * Static, so one stop flag is shared by every instance; perform clears it, shutdown sets it,
     * and while it is set advanceState does nothing.
     */
    public static boolean stopped = false;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SPEED;
    }

    public final Context context;
    public final ConfigHolder config;
    public final TelephonyManagerSource telephony;

    /**
     * Transient fields are excluded from Java serialization, which this type inherits through
     * Measurement.
     */
    public transient SpeedTestConfig plan;
    public transient NetworkDetailsFactory resultFactory;
    public transient Monitor settings;

    /**
     * Copy-on-write, so notifyCompleted iterates over a snapshot even if the list changes
     * meanwhile.
     */
    public final List<CompletionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Sub-tests still to run, consumed from the front; perform fills it in latency, download,
     * upload order.
     */
    public ArrayList<BaseSpeedTest> pendingTests = new ArrayList<>();

    /**
     * Null until perform creates it; updateReliability and retrieveResult both read it.
     */
    public SpeedMeasurementResult result;
    public final DeviceInfo storage;

    /**
     * Volatile so every thread reads the latest step; it is written in perform and in the
     * synchronized advanceState.
     */
    public volatile SpeedTestState state = SpeedTestState.NOT_STARTED;

    /**
     * Per-connection transfer settings copied from the plan in the constructor; perform chooses
     * among them.
     */
    public int mobileDownloadSetting;
    public int wifiDownloadSetting;
    public int backgroundDownloadSetting;
    public int mobileUploadSetting;
    public int wifiUploadSetting;
    public int backgroundUploadSetting;
    public int chunkCount;
    public int uploadChunkCount;
    public transient TaskEventRecorder downloadResults;
    public transient TaskEventRecorder uploadResults;
    public transient TaskEventRecorder pingResults;
    /**
     * Read from the config JSON, defaulting to 0 and 1024 when the keys are missing or are not
     * integers.
     */
    public int cloudfrontChunkingMethod;
    public int cloudfrontUploadChunkSize;
    public final NetworkMonitor networkMonitor;

    /**
     * No-op default, replaced only when the constructor receives a non-null listener.
     */
    public StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(SpeedMeasurementResult measurement, SpeedTestState state) {
        }
    };

    /**
     * Passes a null plan, so the main constructor builds the plan from the shared config; it also
     * passes a null state listener, which keeps the no-op default.
     */
    public SpeedTestMeasurement() {
        this(AppContextHolder.appContext, Task.INSTANCE, AppDataStore.Holder.INSTANCE, null,
                new NetworkMonitor(AppContextHolder.appContext, AppDataStore.Holder.INSTANCE, SdkEnvironment.getInstance()),
                null, null, null, ConfigHolder.getInstance());
    }

    public SpeedTestMeasurement(Context context, TelephonyManagerSource telephony, DeviceInfo storage,
                                StateListener stateListener, NetworkMonitor networkMonitor,
                                SpeedTestConfig plan, Monitor settings, NetworkDetailsFactory resultFactory, ConfigHolder config) {

        // A null plan is built from the config, so config must not be null at this point.
        if (plan == null) {
            plan = SpeedTestConfig.fromConfig(config.config);
        }

        this.config = config;
        this.plan = plan;

        if (stateListener != null) {
            this.stateListener = stateListener;
        }

        this.context = context;
        this.telephony = telephony;
        this.storage = storage;
        this.networkMonitor = networkMonitor;
        downloadResults = new TaskEventRecorder();
        uploadResults = new TaskEventRecorder();
        pingResults = new TaskEventRecorder();
        this.settings = settings;
        this.resultFactory = resultFactory;
        JSONObject chunkingJson = this.config.config.settings.json;
        int chunkingMethod = 0;
        // getInt throws when the key is absent or is not an int, and the catch keeps the default;
        // for example, a missing chunk-size key leaves 1024.
        try {
            chunkingMethod = chunkingJson.getInt("cloudfront_chunking_method");
        } catch (Exception e) {
            // keep the default
        }
        cloudfrontChunkingMethod = chunkingMethod;
        JSONObject chunkSizeJson = this.config.config.settings.json;
        int chunkSize = 1024;
        try {
            chunkSize = chunkSizeJson.getInt("cloudfront_upload_chunk_size");
        } catch (Exception e) {
            // keep the default
        }
        cloudfrontUploadChunkSize = chunkSize;
        // The settings are copied as ints here, so later edits to these plan fields do not reach
        // perform.
        mobileDownloadSetting = plan.mobileDownload;
        wifiDownloadSetting = plan.wifiDownload;
        backgroundDownloadSetting = plan.backgroundDownload;
        mobileUploadSetting = plan.mobileUpload;
        wifiUploadSetting = plan.wifiUpload;
        backgroundUploadSetting = plan.backgroundUpload;
        chunkCount = plan.chunkCount;
        uploadChunkCount = plan.uploadChunkCount;
    }

    /**
     * Makes this object the test's listener, then queues the test at the end of pendingTests.
     */
    public final void addTest(BaseSpeedTest test) {
        test.listener = this;
        pendingTests.add(test);
    }

    @Override
    public int getTimeRequired() {
        // Fixed value, independent of the plan and of the chosen settings.
        return 20000;
    }

    /**
     * Builds a sampler from the current telephony manager and the config's cell-info and
     * service-state flags; perform calls it once for each sub-test.
     */
    public final Sampler createNetworkInfo() {

        Context context = this.context;
        TelephonyManager telephonyManager = ((TelephonyManagerSource) telephony).getTelephonyManager(context);
        AppConfig appConfig = this.config.config;

        return resultFactory.create(telephonyManager, appConfig.isCellInfoEnabled(), appConfig.isServiceStateEnabled());
    }

    @Override
    public void perform(MeasurementInstruction cycle) {
        // The shared stop flag and the queue are cleared first, so a stopped or earlier run cannot
        // carry its flag or leftover tests into this one.
        stopped = false;
        SpeedTestState.reset();
        state = SpeedTestState.NOT_STARTED;
        pendingTests.clear();
        // Any cycle name other than exactly "manual" counts as an automatic run.
        boolean auto = !cycle.name.equals("manual");

        int type = networkMonitor.getConnectionType();
        // Connection type 1 selects the Wi-Fi settings; any other value selects the mobile ones.
        boolean isWifi = type == 1;

        int download = isWifi ? wifiDownloadSetting : mobileDownloadSetting;
        int upload = isWifi ? wifiUploadSetting : mobileUploadSetting;

        // tests that were not started manually use the background settings
        if (auto) {
            // Example: an automatic run on Wi-Fi still uses backgroundDownloadSetting, not
            // wifiDownloadSetting.
            download = backgroundDownloadSetting;
            upload = backgroundUploadSetting;
        }

        Monitor cfg = settings;
        SpeedTestConfig p = plan;
        int index = p.latencyIndex;
        int len = p.latencyEndpoints.size();
        // Queue order sets run order: latency first, then download, then upload.
        addTest(new LatencyTest(index, len, p, pingResults, cfg, createNetworkInfo()));
        addTest(new DownloadSpeedTest(context, ((TelephonyManagerSource) telephony).getTelephonyManager(this.context),
                storage, download, chunkCount, p, downloadResults, cfg,
                createNetworkInfo(), auto));
        addTest(new UploadTest(upload, uploadChunkCount, p,
                new UploadServerSelector(this.context, ((TelephonyManagerSource) telephony).getTelephonyManager(context), storage,
                        SdkEnvironment.getInstance()), uploadResults, cfg,
                createNetworkInfo(), auto, cloudfrontChunkingMethod,
                cloudfrontUploadChunkSize));

        Context context = this.context;
        TelephonyManager telephonyManager = ((TelephonyManagerSource) telephony).getTelephonyManager(context);

        // The connection type is read a second time here, and this reading becomes the baseline
        // that updateReliability compares against.
        int connectionType = networkMonitor.getConnectionType();
        int networkType = networkMonitor.getNetworkType(telephonyManager);

        result = new SpeedMeasurementResult(connectionType);
        result.networkType = networkType;
        // The latency test is removed from the queue and prepared now, leaving download and upload
        // for advanceState.
        pendingTests.remove(0).prepareResult(result, AppContextHolder.appContext);
        state = SpeedTestState.PING_RUNNING;
    }

    // Records a switch of the connection or of the mobile generation during the given sub-test
    public void updateReliability(SpeedMeasurementResult.SubTestType subTestType) {

        // Compares the live connection type and network type with the values last stored in
        // result, so perform must already have run.
        Context context = this.context;
        TelephonyManager telephonyManager = ((TelephonyManagerSource) telephony).getTelephonyManager(context);
        int networkConnection = networkMonitor.getConnectionType();
        int digitalNetworkType = networkMonitor.getNetworkType(telephonyManager);

        String msg = "updateReliability() called for [" + subTestType + "] with networkConnection = [" + networkConnection + "," + digitalNetworkType + "]";

        // Example: a stored connection of 0 and a current one of 1 records code 9 and stores 1; a
        // change to any other connection records 13.
        if(result.connectionType != networkConnection) {
            if(networkConnection == 1) {
                result.recordNetworkSwitch(9, subTestType);
            } else {
                result.recordNetworkSwitch(13, subTestType);
            }
            // On a connection change only the connection type is stored; the stored network type
            // keeps its old value.
            result.connectionType = networkConnection;
        } else {
            // With the same connection, a generation check runs only while the connection type is
            // 0 and the network type has changed.
            boolean digitalNetworkTransition = result.networkType != digitalNetworkType;
            boolean continuouslyInMobile  = networkConnection == 0;
            if (digitalNetworkTransition && continuouslyInMobile) {
                typeSwitch(subTestType, digitalNetworkType);
            }
            // Stored after typeSwitch, because typeSwitch reads the previous value from result.
            result.networkType = digitalNetworkType;

            result.connectionType = networkConnection;
        }
    }

    /**
     * Maps the stored and the new network types to generations and records a switch code for the
     * pair. For example, TWO_G to FOUR_G records 7, THREE_G to TWO_G records 10, and FOUR_G to
     * THREE_POINT5_G records 11.
     */
    private void typeSwitch(SpeedMeasurementResult.SubTestType subTestType, int digitalNetworkType) {
        int previousDigitalNetworkType = result.networkType; //Last known digital state

        NetworkTypeUtils.Generation previousGeneration = AppContextHolder.getGeneration(previousDigitalNetworkType);
        NetworkTypeUtils.Generation newGeneration = AppContextHolder.getGeneration(digitalNetworkType);
        String msg = "updateReliability() Generation switch  [" + previousGeneration + " , " + newGeneration + "]";

        if (previousGeneration == NetworkTypeUtils.Generation.TWO_G) {

            boolean newTypeIsTwoG_AndAfter = newGeneration == NetworkTypeUtils.Generation.TWO_G;
            boolean newTypeIsThreeG_AndZ = newGeneration == NetworkTypeUtils.Generation.THREE_G
                    || newGeneration == NetworkTypeUtils.Generation.THREE_POINT5_G;

            if (newTypeIsTwoG_AndAfter) {
                result.recordNetworkSwitch(2, subTestType);
            } else if (newTypeIsThreeG_AndZ) {
                result.recordNetworkSwitch(5, subTestType);
            } else {

                // Any target generation outside 2G, 3G, 3.5G and 4G records code 8.
                if (newGeneration == NetworkTypeUtils.Generation.FOUR_G) {
                    result.recordNetworkSwitch(7, subTestType);
                } else {
                    result.recordNetworkSwitch(8, subTestType);
                }
            }
        } else if (previousGeneration == NetworkTypeUtils.Generation.THREE_G || previousGeneration == NetworkTypeUtils.Generation.THREE_POINT5_G) {

            boolean newTypeIsTwoG_AndAfter = newGeneration == NetworkTypeUtils.Generation.TWO_G;
            boolean newTypeIsThreeG_AndZ = newGeneration == NetworkTypeUtils.Generation.THREE_G
                    || newGeneration == NetworkTypeUtils.Generation.THREE_POINT5_G;

            if (newTypeIsTwoG_AndAfter) {
                result.recordNetworkSwitch(10, subTestType);
            } else if (newTypeIsThreeG_AndZ) {
                result.recordNetworkSwitch(3, subTestType);
            } else {

                if (newGeneration == NetworkTypeUtils.Generation.FOUR_G) {
                    result.recordNetworkSwitch(6, subTestType);
                } else {
                    result.recordNetworkSwitch(8, subTestType);
                }
            }
        } else if (previousGeneration == NetworkTypeUtils.Generation.FOUR_G) {

            boolean newTypeIsTwoG_AndAfter = newGeneration == NetworkTypeUtils.Generation.TWO_G;
            boolean newTypeIsThreeG_AndZ = newGeneration == NetworkTypeUtils.Generation.THREE_G
                    || newGeneration == NetworkTypeUtils.Generation.THREE_POINT5_G;

            if (newTypeIsTwoG_AndAfter) {
                result.recordNetworkSwitch(12, subTestType);
            } else if (newTypeIsThreeG_AndZ) {
                result.recordNetworkSwitch(11, subTestType);
            } else {

                // FOUR_G to FOUR_G records no switch.
                if (newGeneration == NetworkTypeUtils.Generation.FOUR_G) {
                    String legitimation = "updateReliability() incoherent Scenario = [" + previousGeneration + ", " + newGeneration + "] How can this be possible?!";
                } else {
                    result.recordNetworkSwitch(8, subTestType);
                }
            }
        } else {
            // A previous generation outside 2G, 3G, 3.5G and 4G records no switch.
            String legitimation = "updateReliability() unhandeled Scenario = [" + previousGeneration + ", " + newGeneration + "]";
        }
    }

    /**
     * Synchronized so that concurrent calls advance the state and take tests off the queue one at
     * a time.
     */
    public synchronized void advanceState(SpeedMeasurementResult measurement) {
        if (stopped) return;
        state = state.next();

        // The download steps are skipped: reaching DL_STARTED or DL_RUNNING jumps straight to
        // UL_PREPARING.
        if (state == SpeedTestState.DL_STARTED || state == SpeedTestState.DL_RUNNING) {
            state = SpeedTestState.UL_PREPARING;
        }

        // ALREADY_COMPLETED ends the call before any reliability check or dequeue.
        if (state == SpeedTestState.ALREADY_COMPLETED) {
            return;
        }

        // Checks both the sub-test that ended and the one starting; because the first call stores
        // what it reads, a connection switch is charged to the first type.
        if (state == SpeedTestState.DL_PREPARING) {
            updateReliability(SpeedMeasurementResult.SubTestType.LATENCY);
            updateReliability(SpeedMeasurementResult.SubTestType.DOWNLOAD);
        } else if (state == SpeedTestState.UL_PREPARING) {
            updateReliability(SpeedMeasurementResult.SubTestType.DOWNLOAD);
            updateReliability(SpeedMeasurementResult.SubTestType.UPLOAD);
        }

        // Empty queue means the run is over. After perform two tests remain, so the third call
        // that gets past the early returns completes the run.
        if (pendingTests.isEmpty()) {

            if (state != SpeedTestState.ALREADY_COMPLETED) {
                state = SpeedTestState.JUST_COMPLETED;
            }

            // A final check, charged to the upload sub-test, before the state listener hears of
            // completion.
            updateReliability(SpeedMeasurementResult.SubTestType.UPLOAD);
            StateListener listener = stateListener;
            if (listener != null) {
                listener.onStateChanged(measurement, state);
            }

            // Completion listeners are skipped if the stop flag was set in the meantime.
            if (!stopped) {
                notifyCompleted();
            }
        } else {

            // Otherwise the next queued test is prepared with the shared result before the state
            // listener is told.
            BaseSpeedTest test = pendingTests.remove(0);
            test.prepareResult(measurement, AppContextHolder.appContext);
            StateListener listener = stateListener;
            if (listener != null) {
                listener.onStateChanged(measurement, state);
            }
        }
    }

    /** Stops the run: late callbacks of the aborted sub-test no longer advance it. */
    public void shutdown() {
        stopped = true;
    }

    /**
     * Fires the base class's finish notification before the completion listeners.
     */
    public final void notifyCompleted() {
        notifyFinished();
        for (CompletionListener listener : listeners) {
            listener.onComplete();
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Null before the first call to perform.
        return result;
    }
}
