/*
 * Bound service that runs a manual speed test for a remote caller. Each binder request runs on a
 * new thread. That thread fetches configuration and checks that a configuration download time has
 * been recorded. It then builds a speed measurement whose progress passes through a
 * UiUpdateReporter and a RemoteUiListener back to the caller's SpeedTestCallback. If the check
 * fails, the caller receives the fetch's status code through onError instead.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.configurations.ConfigResponse;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.config.ConfigHolder;
import app.config.ConfigLoader;
import app.measurement.MeasurementInstruction;
import app.measurement.SpeedMeasurement;
import app.measurement.UiUpdateReporter;
import app.ui.RemoteUiListener;
import sdk.data.collection.remote.SpeedTestCallback;
import sdk.data.collection.remote.SpeedTestInterface;
import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;
import sdk.core.config.SpeedTestConfig;
import app.sdk.helpers.AppContextHolder;

public class SpeedTestService extends Service {
    public SpeedTestInterface.Stub binder = new SpeedTestInterface.Stub() {
        @Override
        public void runSpeedTest(boolean needUploadToServer, SpeedTestCallback speedTestCallback) {
            // Bound in the app's process, the call arrives on the caller's (UI) thread, not on a
            // binder thread; the config check and the test run on a thread of their own.
            new Thread(() -> performSpeedTest(needUploadToServer, speedTestCallback)).start();
        }
    };

    public SpeedTestService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppContextHolder.describeIntent(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this.getApplicationContext();
        // Runs once per service creation, before any bound client can call runSpeedTest.
        SendUtils.ensureInitialised(context);
    }

    private void performSpeedTest(boolean needUploadToServer, SpeedTestCallback speedTestCallback) {
        ConfigLoader configProvider = ConfigLoader.ConfigLoaderHolder.instance;
        Context ctx = AppContextHolder.appContext;
        ConfigHolder configHolder = ConfigHolder.getInstance();
        ConfigResponse cfgResp = configProvider.fetch(ctx, configHolder);
        // The state comes from the stored download time, not from this fetch. A stored time of 0
        // gives ERROR whatever status the fetch carries.
        long appLastStartTs = PrefStore.Holder.INSTANCE.getConfigDownloadTime();
        ConfigResponse.State state = cfgResp.toState(appLastStartTs);
        if(state == ConfigResponse.State.SUCCESS) {
            // needUploadToServer becomes the instruction's third constructor argument, held here
            // as allowMobile.
            boolean allowMobile = needUploadToServer;
            MeasurementManager.MeasurementClass mClass = MeasurementManager.MeasurementClass.SPEED;
            MeasurementInstruction instruction = new MeasurementInstruction("manual", mClass, allowMobile);
            // The run is tagged "manual" and explicitly marked as not background.
            instruction.background = false;
            SpeedMeasurement speedMeasurement = new SpeedMeasurement();
            RemoteUiListener task = new RemoteUiListener(this, speedTestCallback);
            UiUpdateReporter reporter = new UiUpdateReporter(task);
            SpeedTestConfig measurementSession = SpeedTestConfig.fromConfig(configHolder.config);
            // Both context and measurementSession are assigned before perform is called.
            speedMeasurement.context = reporter;
            speedMeasurement.measurementSession = measurementSession;
            speedMeasurement.perform(instruction);
        } else {
            try {
                int errCode = cfgResp.status;
                // The fetch's status becomes the error code. If delivering it raises
                // RemoteException, the exception is dropped and the caller hears nothing further.
                speedTestCallback.onError(errCode);
            } catch (RemoteException e) {
            }
        }
    }
}
