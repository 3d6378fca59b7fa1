/*
 * Turns each speed test state change into a SpeedTestUiResult and forwards it to a remote UI
 * listener. onStateChanged copies progress and per-direction figures from the speed result, then
 * derives the lowest per-connection median and a sample-weighted mean. It adds network name and
 * type, Wi-Fi address and SSID from the composite measurement's latest record, plus the latest
 * location fix and the refreshed public IP. Nothing happens while uiListener is null.
 */
package app.measurement;

import android.net.wifi.WifiInfo;
import android.os.RemoteException;

import app.measurement.collect.LocationMeasurement2;
import app.measurement.collect.PublicIpMeasurement;
import app.measurement.collect.TimeFixedLocation;
import app.sdk.core.measurement.collect.TelephonyCollector;
import app.speedtest.core.StateListener;
import app.ui.RemoteUiListener;
import app.ui.SpeedTestUiListener;
import app.ui.SpeedTestUiResult;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PublicIpMeasurementResult;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.Locale;

import sdk.core.utils.SsidFormatter;
import app.sdk.helpers.AppContextHolder;

public class UiUpdateReporter implements StateListener {
    /**
     * Must be a RemoteUiListener, since onStateChanged casts it; another implementation throws
     * ClassCastException.
     */
    public SpeedTestUiListener uiListener;
    public CompositeMeasurement compositeMeasurement;

    public PublicIpMeasurement ipSource;
    public LocationMeasurement2 locationMeasurement;
    public TelephonyCollector downloadMeasurement;

    public UiUpdateReporter(SpeedTestUiListener uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public void onStateChanged(SpeedMeasurementResult srcState, SpeedTestState destState) {
        if (uiListener != null) {
            // locationMeasurement, ipSource and compositeMeasurement must all be set before the first
            // state change, or these dereferences throw.
            LocationMeasurementResult lmr = (LocationMeasurementResult) locationMeasurement.retrieveResult();
            PublicIpMeasurement jStack = this.ipSource;
            // Refreshed on every state change before lastResult is read; that result may be null
            // and is then skipped.
            jStack.refresh();
            PublicIpMeasurementResult pmr = jStack.lastResult;

            SpeedTestUiResult result = new SpeedTestUiResult();
            result.progress = srcState.progress;
            result.elapsedTime = srcState.getElapsedTime();
            // Reported only once transferTime exceeds 60: at 60 it is -1, at 61 the computed
            // speed.
            result.transferSpeed = srcState.transferTime > 60 ? srcState.getTransferSpeed() : -1;
            result.downloadStatus = srcState.downloadMessage;
            result.downloadTime = srcState.downloadTime;
            result.downloadThreadCount = srcState.downloadConnections;
            result.downloadServer = srcState.downloadServer;
            // Speed and trafficBytes both come from OS-wide counters when monitorType is
            // OS_TRAFFIC, otherwise from the app's own counters.
            result.speed = srcState.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC ? srcState.getOsTrafficSpeed() : srcState.getAppTrafficSpeed();
            result.trafficBytes = srcState.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC ? srcState.osTrafficBytes : srcState.appTrafficBytes;
            result.averageSpeed = srcState.getAverageSpeed();
            result.uploadStatus = srcState.uploadMessage;
            result.uploadTime = srcState.uploadTime;
            result.uploadThreadCount = srcState.uploadConnections;
            result.uploadServer = srcState.uploadServer;
            // A direction's speed is its final figure once it has completed, before that its average
            // so far (the transfer figures follow the running upload); the durations are the
            // configured maximum test times.
            result.downloadSpeed = Math.round(srcState.downloadTime > 0 ? srcState.getDownloadSpeed() : SpeedMeasurementResult.speed(srcState.downloadBytes, srcState.downloadElapsed));
            // Before the upload has run at all (uploadTime and uploadElapsed both 0), upload speed
            // is 0.
            result.uploadSpeed = Math.round(srcState.uploadTime > 0 ? srcState.getUploadSpeed() : srcState.uploadElapsed > 0 ? srcState.getAverageSpeed() : 0);
            result.downloadTestDuration = srcState.downloadMaxDuration;
            result.uploadTestDuration = srcState.uploadMaxDuration;
            result.latency = srcState.latency;
            // A null or empty connection list reports -1.
            if (srcState.connections == null || srcState.connections.size() == 0) {
                result.minMedianSpeed = -1;
            } else {
                // The 50th percentile of each connection's samples, i.e. its median; an entry may
                // be null.
                Float[] percentiles = new Float[srcState.connections.size()];
                for (int i = 0; i < srcState.connections.size(); i++) {
                    percentiles[i] = SpeedMeasurementResult.percentile(srcState.connections.get(i).samples, 50);
                }
                // Lowest positive per-connection median, or -1 if there is none
                float f = Float.MAX_VALUE;
                // Example: medians [null, 0, 12.4, 8.6] skip null and 0, leave 8.6 and report 9;
                // if every median is null or 0 the result is -1.
                for (Float f2 : percentiles) {
                    if (f2 != null && f2 < f && f2 > 0.0f) {
                        f = f2;
                    }
                }
                if(f == Float.MAX_VALUE) f = -1f;
                result.minMedianSpeed = Math.round(f);
            }
            // The highest of the download, upload and transfer peaks.
            result.peakSpeed = Math.max(Math.max(srcState.peakDownloadSpeed, srcState.peakUploadSpeed), srcState.peakTransferSpeed);
            result.jitter = srcState.jitter;

            // Sample-weighted average over all connections
            int sampleCount = 0;
            float weightedSum = 0.0f;
            if (srcState.connections != null) {
                for (SpeedMeasurementResult.ConnectionSamples connection : srcState.connections) {
                    sampleCount = sampleCount + connection.samples.size();
                    weightedSum = weightedSum + (((float) connection.samples.size()) * SpeedMeasurementResult.average(connection.samples));
                }
            }
            // Example: 10 samples averaging 5 and 30 averaging 9 give (50 + 270) / 40 = 8.0.
            // Without connections or samples this is 0, whereas minMedianSpeed reports -1.
            result.averageSampleSpeed = sampleCount > 0 ? weightedSum / ((float) sampleCount) : 0.0f;
            NamedRecord latest = compositeMeasurement.latestResult;
            if (latest != null) {
                CellInfoMeasurementResult cellInfo = (CellInfoMeasurementResult) latest.children.get(CellInfoMeasurementResult.class);
                // Children are keyed by result class, as buildResult stores them, so a step with
                // no result leaves the lookup null.
                CurrentWifiMeasurementResult currentWifi = (CurrentWifiMeasurementResult) compositeMeasurement.latestResult.children.get(CurrentWifiMeasurementResult.class);
                WifiConnectedMeasurementResult wifiConnected = (WifiConnectedMeasurementResult) compositeMeasurement.latestResult.children.get(WifiConnectedMeasurementResult.class);
                result.recordName = compositeMeasurement.latestResult.name;
                if (cellInfo != null) {
                    result.networkName = cellInfo.networkName;
                    result.networkType = AppContextHolder.getNetworkTypeName(cellInfo.networkTypeInt);
                    result.networkNameSim = cellInfo.networkNameSim;
                    result.networkTypeInt = cellInfo.networkTypeInt;
                }
                // wifiConnected is null-checked, like the cell and wifi children.
                if (wifiConnected != null) {
                    result.networkConnectionType = wifiConnected.connectionType;
                }
                if (currentWifi != null) {
                    WifiInfo wifiInfo = currentWifi.wifiInfoSource.getConnectionInfo();
                    int ipAddress = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
                    result.wifiIpAddress = String.format(Locale.US, "%d.%d.%d.%d", ipAddress & 255, (ipAddress >> 8) & 255, (ipAddress >> 16) & 255, (ipAddress >> 24) & 255);
                    WifiInfo ssidInfo = currentWifi.wifiInfoSource.getConnectionInfo();
                    // Connection info is fetched a second time here; a null SSID is still passed
                    // to the formatter.
                    result.wifiSsid = SsidFormatter.format(ssidInfo != null ? ssidInfo.getSSID() : null);
                }
            }
            // Without a fix, latitude and longitude keep their defaults.
            if (lmr != null && lmr.getLocation() != null) {
                TimeFixedLocation fix = lmr.getLocation();
                result.latitude = fix.mLatitude;
                result.longitude = fix.mLongitude;
            }
            if (pmr != null) {
                result.publicIp = pmr.publicIp;
            }

            SpeedTestUiListener listener = this.uiListener;
            RemoteUiListener remoteListener = (RemoteUiListener) listener;
            if (remoteListener != null) {
                try {
                    // destState is passed along unchanged; a RemoteException from the remote side
                    // is dropped, so this method returns normally.
                    remoteListener.remote.onUiUpdate(result, destState);
                } catch (RemoteException e) {
                }
            }
        }
    }
}
