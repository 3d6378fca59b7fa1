/*
 * Scans the cells visible through the default TelephonyManager and publishes one
 * SingleCellScanMeasurementResult per cell. perform collects the cells with a CellInfoCollector
 * and tags each result with an operator code. It then hands the whole list to every registered
 * ResultCollector, stores it when the instruction asks, and signals completion. The manager, the
 * result list and the listener set are static, so all instances share them and each run replaces
 * the list.
 */
package app.measurement.collect;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.config.ConfigHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import sdk.executors.CellScanExecutor;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.Measurement;
import app.measurement.contracts.ResultCollector;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

public class CellScanMeasurement extends FinishListenerBase implements Measurement {

    public static TelephonyManager telephonyManager;

    /**
     * Replaced by a new list on every perform; every listener receives this same list object.
     */
    public static List<MeasurementResult> scanResults;

    /**
     * Copy-on-write, so listeners can be added or removed while perform iterates over them.
     */
    public static final Set<ResultCollector> listeners = new CopyOnWriteArraySet<>();

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CELL_SCAN;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Context context = AppContextHolder.appContext;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Get network operator
        String networkOperator = telephonyManager.getNetworkOperator();
        String simOperator = telephonyManager.getSimOperator();
        // A network operator string shorter than four characters falls back to the SIM operator;
        // for example, an empty network operator yields the SIM operator.
        String operatorCode = networkOperator.length() < 4 ? simOperator : networkOperator;

        scanResults = new CopyOnWriteArrayList<>();
        CellInfoCollector collector = new CellInfoCollector(context, SdkEnvironment.getInstance(),
                DeviceState.Holder.INSTANCE, Executors.newSingleThreadExecutor(),
                new CellScanExecutor(), ConfigHolder.getInstance().config);
        List<CellInfo> lastKnownCells = collector.collectCellInfo(telephonyManager);
        // With no cells the list stays empty, yet listeners are still notified and the empty list
        // may still be stored.
        if (!lastKnownCells.isEmpty()) {
            for (CellInfo cell : lastKnownCells) {
                SingleCellScanMeasurementResult result = new SingleCellScanMeasurementResult(instruction,
                        cell, operatorCode);
                scanResults.add(result);
            }
        }
        //notify listeners
        for (ResultCollector listener : listeners) {
            listener.onResultsAvailable(scanResults);
        }

        // Finish is signalled once the results are stored, or at once when they are not.
        if (instruction.saveToDb) {
            MeasurementDatabase database = MeasurementDatabase.getInstance();
            database.insertCellScanResults(scanResults);
        }
        notifyFinished();
    }

}
