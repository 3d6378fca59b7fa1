/*
 * Reads the device's current cell information into CellInfoMeasurementResult objects: one for the
 * default TelephonyManager and one for each manager that Task.getTelephonyManagers returns.
 * perform builds a CellInfoCollector, collects CellInfo lists and hands each list to fillCellInfo.
 * fillCellInfo first stores the supported cells as JSON through populateRawCellData, then copies
 * identity and signal fields of registered LTE, CDMA, GSM and WCDMA cells into the result. The
 * per-manager results live in a static map shared by all instances, so each perform replaces what
 * the previous run left there. retrieveResult and getResultsByTelephony both signal completion
 * before handing results out.
 */
package app.measurement.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import app.config.ConfigHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import app.core.cell.CdmaCellWrapper;
import app.core.cell.CellWrapper;
import app.core.cell.GsmCellWrapper;
import app.core.cell.LteCellWrapper;
import app.core.cell.NrCellWrapper;
import app.core.cell.TdscdmaCellWrapper;
import app.core.cell.WcdmaCellWrapper;
import app.sdk.results.MeasurementResult;
import app.core.env.MeasurementEnv;
import app.core.helpers.OperatorCode;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.telephony.Task;
import sdk.executors.CellScanExecutor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CellInfoMeasurement extends FinishListenerBase implements ResultMeasurement,
        TelephonyMeasurement {

    /**
     * Result for the default TelephonyManager, written by perform; retrieveResult falls back to
     * the map when this is still null.
     */
    public transient CellInfoMeasurementResult result;
    /**
     * Default manager captured in perform; retrieveResult uses it as the key when it looks up a
     * fallback result.
     */
    public transient TelephonyManager telephonyManager;
    /**
     * Static, so one map serves every instance: each perform clears it and refills it with one
     * entry per manager.
     */
    public static final Map<TelephonyManager, MeasurementResult> resultsByTelephony = new HashMap<>();

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CURRENT_CELL_LOC;
    }

    /**
     * Signals completion, then returns the live static map itself, not a copy, so a later perform
     * changes what the caller holds.
     */
    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephony() {
        notifyFinished();
        return resultsByTelephony;
    }

    @SuppressLint("NewApi")
    @Override
    public void perform(MeasurementInstruction instruction) {
        // Drops entries from the previous run, so managers that are no longer reported do not keep
        // old results.
        resultsByTelephony.clear();
        Context context = AppContextHolder.appContext;
        SdkEnvironment env = SdkEnvironment.getInstance();
        CellInfoCollector collector = new CellInfoCollector(context, env,
                DeviceState.Holder.INSTANCE,
                Executors.newSingleThreadExecutor(), new CellScanExecutor(), ConfigHolder.getInstance().config);
        Task helper = Task.INSTANCE;
        // The default manager is measured apart from the list below, so its cells are collected
        // twice if the list also contains it.
        telephonyManager = helper.getDefaultTelephonyManager(context);
        env = SdkEnvironment.getInstance();
        MeasurementEnv measurementEnv = new MeasurementEnv(context,
                DeviceState.Holder.INSTANCE, env);
        //the result associated with the default telephony manager
        result = new CellInfoMeasurementResult(telephonyManager, measurementEnv);
        // An empty list leaves result with only its constructor values, because fillCellInfo does
        // nothing for empty input.
        List<CellInfo> cells = collector.collectCellInfo(telephonyManager);
        fillCellInfo(cells, result);

        List<TelephonyManager> telephonyManagers = helper.getTelephonyManagers(context);

        // Iterating a synchronizedList needs a lock on the wrapper itself, which this block takes.
        List<TelephonyManager> synchronizedTelephonyManagers = Collections.synchronizedList(telephonyManagers);
        synchronized (synchronizedTelephonyManagers) {
            for (TelephonyManager multiSimTelManager : synchronizedTelephonyManagers) {
                // Each manager gets its own result, keyed by the manager object; a manager that
                // appears twice keeps only its last result.
                CellInfoMeasurementResult partialResult =
                        new CellInfoMeasurementResult(multiSimTelManager, measurementEnv);
                List<CellInfo> infoCells = collector.collectCellInfo(multiSimTelManager);
                fillCellInfo(infoCells, partialResult);
                resultsByTelephony.put(multiSimTelManager, partialResult);
            }
        }
    }

    /**
     * Fills partialResult from cells; an empty list returns without touching it. Operator codes
     * default to -1 and are read from the result's own manager only on API 24 or later. Only
     * registered cells are copied. Below API 24 the first registered cell of each type wins,
     * because later ones hit the bail checks. From API 24 every matching registered cell
     * overwrites the fields, so the last one wins. Example: with two registered GSM cells, API 23
     * keeps the first cell's Cid and API 28 keeps the second's.
     */
    @SuppressLint("MissingPermission")
    public final void fillCellInfo(List<CellInfo> cells, CellInfoMeasurementResult partialResult) {
        if (!cells.isEmpty()) {
            SdkEnvironment env = SdkEnvironment.getInstance();

            //all cell info objects are grouped
            this.populateRawCellData(partialResult, cells);

            //operator code of the result's telephony manager
            int mcc = -1, mnc = -1;
            // Without an operator code, mcc and mnc stay -1 when they are passed to hasChanged.
            if (env.apiLevel() >= 24) {
                OperatorCode operatorCode = Task.INSTANCE.getOperatorCode(
                        AppContextHolder.appContext, partialResult.telephonyManager);
                if (operatorCode != null) {
                    mcc = operatorCode.mcc;
                    mnc = operatorCode.mnc;
                }
            }
            for (CellInfo cellInfo : cells) {
                // Set for every cell visited, registered or not, so any non-empty list marks the
                // result as populated.
                partialResult.ciPopulated = true;
                if ((cellInfo instanceof CellInfoLte) && cellInfo.isRegistered()) {

                    CellInfoLte lte = (CellInfoLte) cellInfo;
                    CellIdentityLte id = lte.getCellIdentity();

                    // When hasChanged reports true for the expected codes and the cell's codes,
                    // this cell is skipped before it can set hasLteCell.
                    if (partialResult.hasChanged(mcc, mnc, id.getMcc(), id.getMnc())) {
                        continue;
                    }

                    if (partialResult.hasLteCell && (!(env.apiLevel() >= 24))) {
                        continue; // bail, we already have a cell
                    }
                    partialResult.hasLteCell = true;

                    partialResult.lteCi = id.getCi();
                    partialResult.ltePci = id.getPci();
                    partialResult.lteTac = id.getTac();
                    partialResult.lteMnc = id.getMnc();
                    partialResult.lteMcc = id.getMcc();

                    // Fields from later API levels are read only behind their level checks; below
                    // those levels they keep whatever the result already held.
                    if (env.apiLevel() >= 24) {
                        partialResult.lteEarfcn = id.getEarfcn();
                    }

                    CellSignalStrengthLte cssLte = lte.getCellSignalStrength();
                    partialResult.csLteAsu = cssLte.getAsuLevel();
                    partialResult.csLteDbm = cssLte.getDbm();
                    partialResult.csLteLevel = cssLte.getLevel();
                    partialResult.csLteTimingAdvance = cssLte.getTimingAdvance();
                    if (env.apiLevel() >= 26) {
                        partialResult.csLteRsrq = cssLte.getRsrq();
                        partialResult.csLteRssnr = cssLte.getRssnr();
                    }
                    if (env.apiLevel() >= 28) {
                        partialResult.lteCiConnectionStatus =
                                cellInfo.getCellConnectionStatus();
                    }
                } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                    // Unlike LTE, GSM and WCDMA cells, CDMA cells are not checked against the
                    // operator code.
                    if (partialResult.hasCdmaSignal && (!(env.apiLevel() >= 24))) {
                        continue; // bail, we already have a cell
                    }
                    partialResult.hasCdmaSignal = true;
                    CellInfoCdma cdma = (CellInfoCdma) cellInfo;

                    CellIdentityCdma id = cdma.getCellIdentity();
                    partialResult.cdmaBsid = id.getBasestationId();
                    partialResult.cdmaSysId = id.getSystemId();
                    partialResult.cdmaNetId = id.getNetworkId();
                    partialResult.cdmaLat = id.getLatitude();
                    partialResult.cdmaLng = id.getLongitude();

                    CellSignalStrengthCdma cssCdma = cdma.getCellSignalStrength();
                    partialResult.csCdmaAsu = cssCdma.getAsuLevel();
                    partialResult.csCdmaDbm = cssCdma.getCdmaDbm();
                    partialResult.csCdmaEcio = cssCdma.getCdmaEcio();
                    partialResult.csCdmaLevel = cssCdma.getCdmaLevel();
                    partialResult.csEvdoDbm = cssCdma.getEvdoDbm();
                    partialResult.csEvdoEcio = cssCdma.getEvdoEcio();
                    partialResult.csEvdoLevel = cssCdma.getEvdoLevel();
                    partialResult.csEvdoSnr = cssCdma.getEvdoSnr();
                } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {

                    CellInfoGsm gsm = (CellInfoGsm) cellInfo;

                    CellIdentityGsm id = gsm.getCellIdentity();

                    if (partialResult.hasChanged(mcc, mnc, id.getMcc(), id.getMnc())) {
                        continue;
                    }
                    if (partialResult.hasGsmSignal && (!(env.apiLevel() >= 24))) {
                        continue; // bail, we already have a cell
                    }
                    partialResult.hasGsmSignal = true;
                    partialResult.gsmCid = id.getCid();
                    partialResult.gsmLac = id.getLac();
                    partialResult.gsmMcc = id.getMcc();
                    partialResult.gsmMnc = id.getMnc();
                    if (env.apiLevel() >= 24) {
                        partialResult.gsmArfcn = id.getArfcn();
                        partialResult.gsmBsic = id.getBsic();
                    }

                    CellSignalStrengthGsm cssGsm = gsm.getCellSignalStrength();
                    partialResult.csGsmAsu = cssGsm.getAsuLevel();
                    partialResult.csGsmDbm = cssGsm.getDbm();
                    partialResult.csGsmLevel = cssGsm.getLevel();
                } else if (env.apiLevel() > 17 && (cellInfo instanceof CellInfoWcdma) && cellInfo.isRegistered()) {
                    // Reached only above API 17 and only for registered WCDMA cells; NR, TD-SCDMA
                    // and unregistered cells match no branch and show up only in the raw JSON.
                    CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;

                    CellIdentityWcdma id = wcdma.getCellIdentity();
                    if (partialResult.hasChanged(mcc, mnc, id.getMcc(), id.getMnc())) {
                        continue;
                    }
                    if (partialResult.hasWcdmaCell && (!(env.apiLevel() >= 24))) {
                        continue; // bail, we already have a cell
                    }
                    partialResult.hasWcdmaCell = true;

                    partialResult.wcdmaCid = id.getCid();
                    partialResult.wcdmaLac = id.getLac();
                    partialResult.wcdmaMcc = id.getMcc();
                    partialResult.wcdmaMnc = id.getMnc();
                    partialResult.wcdmaPsc = id.getPsc();
                    if (env.apiLevel() >= 24) {
                        partialResult.wcdmaUarfcn = id.getUarfcn();
                    }

                    CellSignalStrengthWcdma cssGsm = wcdma.getCellSignalStrength();
                    partialResult.csWcdmaAsu = cssGsm.getAsuLevel();
                    partialResult.csWcdmaDbm = cssGsm.getDbm();
                    partialResult.csWcdmaLevel = cssGsm.getLevel();
                }
            }
        }
    }

    /**
     * Builds a JSON array with one entry for each cell that has a wrapper: WCDMA from API 18, NR
     * and TD-SCDMA from API 29, and CDMA, GSM and LTE at any level. Other cells are left out. The
     * array's string form replaces cellsInfo, so an empty list would give "[]". Example: one LTE
     * cell and one NR cell on API 28 produce a one-element array.
     */
    private void populateRawCellData(CellInfoMeasurementResult partialResult,
                                           List<CellInfo> cells) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        JSONArray array = new JSONArray();
        CellWrapper wrapper;
        if (!cells.isEmpty()) {
            array = new JSONArray();

            for (CellInfo info : cells) {
                wrapper = null;
                if (env.apiLevel() >= 18 && info instanceof CellInfoWcdma) {
                    wrapper = new WcdmaCellWrapper((CellInfoWcdma) info, env);
                } else if (env.apiLevel() >= 29 && info instanceof CellInfoNr) {
                    wrapper = new NrCellWrapper(((CellInfoNr) info), env);
                } else if (env.apiLevel() >= 29 && info instanceof CellInfoTdscdma) {
                    wrapper = new TdscdmaCellWrapper(((CellInfoTdscdma) info), env);
                } else if (info instanceof CellInfoCdma) {
                    wrapper = new CdmaCellWrapper(((CellInfoCdma) info), env);
                } else if (info instanceof CellInfoGsm) {
                    wrapper = new GsmCellWrapper(((CellInfoGsm) info), env);
                } else if (info instanceof CellInfoLte) {
                    wrapper = new LteCellWrapper(((CellInfoLte) info), env);
                }


                // Cells with no matching wrapper add nothing, so the array can be shorter than the
                // list.
                if (wrapper != null) {
                    array.put(wrapper.json);
                }
            }
        }
        partialResult.cellsInfo = array.toString();
    }

    @Override
    public MeasurementResult retrieveResult() {
        // The lookup yields null when the default manager is not a key in the map, and then null
        // is returned.
        if (result == null && !resultsByTelephony.isEmpty()) {
            // fall back to the result stored for the default telephony manager
            result = (CellInfoMeasurementResult) resultsByTelephony.get(telephonyManager);
        }
        // Completion is signalled even when the returned result is null.
        notifyFinished();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
