/*
 * Gathers the device's CellInfo entries in two stages: it first copies the cached cells from
 * TelephonyManager.getAllCellInfo, then, when platform and settings allow, requests a fresh update
 * and waits briefly for it. A fresh result that arrives in time replaces the cached list. The
 * AppConfig scan mode does two jobs: any non-zero value enables the fresh request, and a value of
 * 2 routes the callback to the CellScanExecutor instead of the general executor.
 */
package app.measurement.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.config.AppConfig;
import app.device.DeviceState;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.executors.CellScanExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class CellInfoCollector {

    /**
     * The dependencies are public and set once by the constructor; collectCellInfo passes context
     * to the target-SDK check and reads the others directly.
     */
    public SdkEnvironment environment;
    public DeviceState deviceState;
    public Context context;
    public Executor executor;
    public CellScanExecutor cellScanExecutor;
    public AppConfig settings;

    public CellInfoCollector(Context context,
                             SdkEnvironment environment,
                             DeviceState deviceState,
                             Executor executor,
                             CellScanExecutor cellScanExecutor,
                             AppConfig settings) {
        this.environment = environment;
        this.deviceState = deviceState;
        this.context = context;
        this.executor = executor;
        this.cellScanExecutor = cellScanExecutor;
        this.settings = settings;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public List<CellInfo> collectCellInfo(final TelephonyManager telephonyManager) {
        ((AppConfig) settings).getCellScanMode();

        final List<CellInfo> cells = new ArrayList<>();

        // getAllCellInfo is called only on API 17 and above and only when deviceState permits
        // telephony access; a SecurityException leaves the list empty instead of propagating.
        if (Build.VERSION.SDK_INT >= 17
                && deviceState.isTelephonyAllowed()) {
            try {
                final List<CellInfo> allCellsInfo = telephonyManager.getAllCellInfo();
                // A null or empty cached list adds nothing, so cells stays empty and the fresh
                // scan below becomes the only source.
                if (allCellsInfo != null && !allCellsInfo.isEmpty()) {
                    cells.addAll(allCellsInfo);
                }
            } catch (SecurityException ignored) {
            }
        }

        // a fresh scan needs API 29 on the device and in the app's target
        if (Build.VERSION.SDK_INT >= 29
                && environment.getTargetSdkVersion(context) >= 29
                && deviceState.isCellScanAllowed()
                && (((AppConfig) settings).getCellScanMode() != 0)) {
            try {
                // The latch has a count of one, so the calling thread blocks until the callback,
                // run on the chosen executor, has filled freshCells.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final List<CellInfo> freshCells = new ArrayList<>();
                telephonyManager.requestCellInfoUpdate(
                        ((AppConfig) settings).getCellScanMode() != 2
                                ? this.executor
                                : this.cellScanExecutor,
                        new TelephonyManager.CellInfoCallback() {
                            @Override
                            public void onCellInfo(List<CellInfo> cellsInfo) {
                                if (cellsInfo != null && !cellsInfo.isEmpty()) {
                                    freshCells.addAll(cellsInfo);
                                }

                                // countDown runs even when the callback brings no cells, so the
                                // wait ends at once and the cached list is then cleared.
                                countDownLatch.countDown();
                            }
                        });

                // Waits at most 2 s. A fresh result replaces the cached cells entirely, even when
                // it is empty; on timeout the cached list is returned and a late result is dropped.
                if (countDownLatch.await(2, TimeUnit.SECONDS)) {
                    cells.clear();
                    cells.addAll(freshCells);
                }
            } catch (InterruptedException | NullPointerException ignored) {
            }
        }
        // The returned list is never null; it is empty when neither source produced cells or when
        // a fresh result arrived empty.
        return cells;
    }

}
