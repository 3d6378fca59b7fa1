/*
 * Snapshots the phone's telephony state when the object is constructed, then hands that state out
 * one field at a time for storage. The constructor reads the TelephonyManager, the
 * NetworkTypeProvider and two system settings through AppContextHolder.appContext. It then unpacks
 * the cell location into either CDMA or GSM fields. The signal, LTE and WCDMA fields are public
 * and the constructor does not assign them, so they keep their defaults unless other code sets
 * them. getValue turns one SaveableField into a boxed value, and fillContentValues walks every
 * SaveableField in declaration order to fill one ContentValues row.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import sdk.collect.app.features.FeatureToggles;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import sdk.collect.core.common.api.network.NetworkTypeProvider;
import lib.sdk.shared.current.common.data.DbField;

public class CellInfoMeasurementResult implements MeasurementResult {
    /**
     * Stays null when no TelephonyManager is passed in, when the cell-location toggle is off, or
     * when getCellLocation throws SecurityException. In each of those cases neither isCdmaCell nor
     * isGsmCell is set.
     */
    public CellLocation cellLocation = null;
    /**
     * Assigned only when the constructor receives a non-null manager; otherwise it stays null.
     */
    public TelephonyManager telephonyManager;

    /**
     * Always returns ScheduleManagerEvents.EMPTY, so this result adds no schedule events.
     */
    @Override // sdk.collect.core.common.api.measurements.results.MeasurementResult
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * Each constant names one stored column, and getVersionAdded returns the first int passed in.
     * getValue switches on ordinal(), so declaration order is part of the contract. Inserting,
     * removing or reordering a constant shifts every later case, and getValue then returns the
     * wrong value unless the switch is renumbered to match.
     */
    public enum SaveableField implements DbField {
        CI_POPULATED(3000000, Boolean.class),
        CDMA_LAT(3000000, Integer.class),
        CDMA_LNG(3000000, Integer.class),
        CDMA_NET_ID(3000000, Integer.class),
        CDMA_SYS_ID(3000000, Integer.class),
        CDMA_BSID(3000000, Integer.class),
        CS_CDMA_ASU(3000000, Integer.class),
        CS_CDMA_DBM(3000000, Integer.class),
        CS_CDMA_ECIO(3000000, Integer.class),
        CS_CDMA_LEVEL(3000000, Integer.class),
        CS_EVDO_DBM(3000000, Integer.class),
        CS_EVDO_ECIO(3000000, Integer.class),
        CS_EVDO_LEVEL(3000000, Integer.class),
        CS_EVDO_SNR(3000000, Integer.class),
        GSM_CID(3000000, Integer.class),
        GSM_LAC(3000000, Integer.class),
        GSM_MCC(3000000, Integer.class),
        GSM_MNC(3000000, Integer.class),
        GSM_ARFCN(3016000, Integer.class),
        GSM_BSIC(3016000, Integer.class),
        CS_GSM_ASU(3000000, Integer.class),
        CS_GSM_DBM(3000000, Integer.class),
        CS_GSM_LEVEL(3000000, Integer.class),
        LTE_CI(3000000, Integer.class),
        LTE_MCC(3000000, Integer.class),
        LTE_MNC(3000000, Integer.class),
        LTE_PCI(3000000, Integer.class),
        LTE_TAC(3000000, Integer.class),
        LTE_EARFCN(3016000, Integer.class),
        LTE_CI_CONNECTION_STATUS(3038000, Integer.class),
        CS_LTE_ASU(3000000, Integer.class),
        CS_LTE_DBM(3000000, Integer.class),
        CS_LTE_RSRQ(3038000, Integer.class),
        CS_LTE_RSSNR(3038000, Integer.class),
        CS_LTE_LEVEL(3000000, Integer.class),
        CS_LTE_TIMING_ADVANCE(3000000, Integer.class),
        WCDMA_CID(3000000, Integer.class),
        WCDMA_LAC(3000000, Integer.class),
        WCDMA_MCC(3000000, Integer.class),
        WCDMA_MNC(3000000, Integer.class),
        WCDMA_PSC(3000000, Integer.class),
        WCDMA_UARFCN(3016000, Integer.class),
        CS_WCDMA_ASU(3000000, Integer.class),
        CS_WCDMA_DBM(3000000, Integer.class),
        CS_WCDMA_LEVEL(3000000, Integer.class),
        NETWORK_TYPE_INT(3000000, Integer.class),
        NETWORK_TYPE(3000000, String.class),
        CALL_STATE(3000000, Integer.class),
        DATA_ENABLED(4038, Boolean.class),
        DATA_STATE(3000000, Integer.class),
        DATA_ACTIVITY(3000000, Integer.class),
        IS_NETWORK_ROAMING(3000000, Integer.class),
        NETWORK_ID(3000000, String.class),
        NETWORK_ID_SIM(3000000, String.class),
        NETWORK_NAME(3000000, String.class),
        NETWORK_NAME_SIM(3000000, String.class),
        PREFERRED_NETWORK_MODE(3012000, Integer.class),
        VOICE_NETWORK_TYPE_INT(3014000, Integer.class),
        CELLS_INFO(3039000, String.class),
        SIM_CARRIER_ID(3041000, Integer.class),
        SIM_CARRIER_NAME(3051000, String.class),
        SIM_SPECIFIC_CARRIER_ID(3051000, Integer.class),
        SIM_SPECIFIC_CARRIER_NAME(3051000, String.class),
        ACTIVE_MODEM_COUNT(3060000, Integer.class),
        SUPPORTED_MODEM_COUNT(3060000, Integer.class);
        
        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override // lib.sdk.shared.current.common.data.DbField
        public String getName() {
            return name();
        }

        @Override // lib.sdk.shared.current.common.data.DbField
        public Class getType() {
            return this.type;
        }

        @Override // lib.sdk.shared.current.common.data.DbField
        public int getVersionAdded() {
            return this.version;
        }
    }

    public int callState;
    public String cellsInfo;
    public Integer preferredNetworkMode;
    public int networkTypeInt;
    /**
     * These four flags gate groups of getValue cases. hasCdmaSignal covers the CDMA and EVDO
     * signal fields, and hasGsmSignal covers GSM MCC, MNC and the GSM signal fields. hasLteCell
     * covers every LTE field except EARFCN, connection status, RSRQ and RSSNR, and hasWcdmaCell
     * covers every WCDMA field except UARFCN. The constructor leaves all four false.
     */
    public boolean hasCdmaSignal;
    public boolean hasGsmSignal;
    public boolean hasLteCell;
    public boolean hasWcdmaCell;
    public int csLteDbm;
    public int csCdmaDbm;
    public int csGsmDbm;
    public int csWcdmaDbm;
    public int ltePci;
    public int lteCi;
    /**
     * getValue returns the boxed Integer fields (lteEarfcn, lteCiConnectionStatus, csLteRsrq,
     * csLteRssnr, gsmArfcn, gsmBsic, wcdmaUarfcn) as they are, with no flag check, so a null here
     * is what reaches storage.
     */
    public Integer lteEarfcn;
    public Integer lteCiConnectionStatus;
    public int csLteTimingAdvance;
    public String networkId;
    public String networkName;
    /**
     * getValue returns this for CI_POPULATED with no gate; the constructor leaves it false.
     */
    public boolean ciPopulated;
    public int wcdmaCid;
    public boolean isNetworkRoaming;
    /**
     * Stays null unless an app context exists and the API level is at least 21. When both hold, it
     * is TRUE only if the mobile_data global setting reads exactly 1.
     */
    public Boolean dataEnabled;
    public Integer voiceNetworkTypeInt;
    public Integer activeModemCount;
    public Integer supportedModemCount;
    public int simCarrierId;
    public String simCarrierName;
    public int simSpecificCarrierId;
    public String simSpecificCarrierName;
    public int dataState;
    public int dataActivity;
    public String networkIdSim;
    public String networkNameSim;
    /**
     * Set only when the cell location is a CdmaCellLocation. It gates CDMA_LAT through CDMA_BSID
     * in getValue.
     */
    public boolean isCdmaCell;
    public int cdmaLat;
    public int cdmaLng;
    public int cdmaNetId;
    public int cdmaSysId;
    public int cdmaBsid;
    public int csCdmaAsu;
    public int csCdmaEcio;
    public int csCdmaLevel;
    public int csEvdoDbm;
    public int csEvdoEcio;
    public int csEvdoLevel;
    public int csEvdoSnr;
    /**
     * Set only for a GsmCellLocation. It gates GSM_CID and GSM_LAC, but GSM_MCC and GSM_MNC follow
     * hasGsmSignal instead.
     */
    public boolean isGsmCell;
    public int gsmCid;
    public int gsmLac;
    public int gsmMcc;
    public int gsmMnc;
    public Integer gsmArfcn;
    public Integer gsmBsic;
    public int csGsmAsu;
    public int csGsmLevel;
    public int lteMcc;
    public int lteMnc;
    public int lteTac;
    public int csLteAsu;
    public Integer csLteRsrq;
    public Integer csLteRssnr;
    public int csLteLevel;
    public int wcdmaLac;
    public int wcdmaMcc;
    public int wcdmaMnc;
    public int wcdmaPsc;
    public Integer wcdmaUarfcn;
    public int csWcdmaAsu;
    public int csWcdmaLevel;

    /**
     * Lint's permission and API checks are suppressed here; the SecurityException catches and
     * Build.VERSION.SDK_INT tests below do the guarding at runtime. With a null telephonyManager
     * every telephony read is skipped. The defaults set first then remain, and networkTypeInt,
     * callState, dataState and dataActivity stay 0.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public CellInfoMeasurementResult(TelephonyManager telephonyManager, NetworkTypeProvider networkTypeProvider) {
        Object networkMode;
        Boolean mobileDataEnabled;
        // These defaults survive whenever the manager is null or the API level is too low for the
        // matching call, and getValue reports them unchanged.
        this.voiceNetworkTypeInt = 0;
        this.activeModemCount = null;
        this.supportedModemCount = null;
        this.simCarrierId = -1;
        this.simCarrierName = "";
        this.simSpecificCarrierId = -1;
        this.simSpecificCarrierName = "";
        this.cellsInfo = "";
        // The shared toggles decide whether cell location and voice network type may be read at
        // all.
        FeatureToggles featureToggles = FeatureToggles.Holder.instance;
        if (telephonyManager != null) {
            this.telephonyManager = telephonyManager;
            if (featureToggles.canReadCellLocation()) {
                try {
                    // A SecurityException leaves cellLocation null, which later skips both the
                    // CDMA and the GSM unpacking.
                    this.cellLocation = telephonyManager.getCellLocation();
                } catch (SecurityException ignored) {
                }
            }
            this.networkTypeInt = networkTypeProvider.getNetworkType(telephonyManager);
            if (featureToggles.canReadVoiceNetworkType()) {
                SdkEnvironment sdkEnvironment = SdkEnvironment.getInstance();
                sdkEnvironment.apiLevel();
                // getVoiceNetworkType needs API 24; below that, or with the toggle off,
                // voiceNetworkTypeInt keeps its default of 0.
                if (Build.VERSION.SDK_INT >= 24) {
                    this.voiceNetworkTypeInt = this.telephonyManager.getVoiceNetworkType();
                }
            }
            this.callState = telephonyManager.getCallState();
            this.isNetworkRoaming = telephonyManager.isNetworkRoaming();
            try {
                // If getDataState throws SecurityException, the constructor records -1 instead of
                // letting the exception escape.
                this.dataState = telephonyManager.getDataState();
            } catch (SecurityException ignored) {
                this.dataState = -1;
            }
            this.dataActivity = telephonyManager.getDataActivity();
            this.networkId = telephonyManager.getNetworkOperator();
            this.networkIdSim = telephonyManager.getSimOperator();
            this.networkName = telephonyManager.getNetworkOperatorName();
            this.networkNameSim = telephonyManager.getSimOperatorName();
            SdkEnvironment carrierEnvironment = SdkEnvironment.getInstance();
            carrierEnvironment.apiLevel();
            // Carrier id and name need API 28. A null name keeps the empty-string default rather
            // than storing null.
            if (Build.VERSION.SDK_INT >= 28) {
                this.simCarrierId = telephonyManager.getSimCarrierId();
                CharSequence simCarrierIdName = telephonyManager.getSimCarrierIdName();
                if (simCarrierIdName != null) {
                    this.simCarrierName = String.valueOf(simCarrierIdName);
                }
            }
            SdkEnvironment specificCarrierEnvironment = SdkEnvironment.getInstance();
            specificCarrierEnvironment.apiLevel();
            // Same pattern for the specific carrier id and name, which need API 29; below that
            // they stay -1 and empty.
            if (Build.VERSION.SDK_INT >= 29) {
                this.simSpecificCarrierId = telephonyManager.getSimSpecificCarrierId();
                CharSequence simSpecificCarrierIdName = telephonyManager.getSimSpecificCarrierIdName();
                if (simSpecificCarrierIdName != null) {
                    this.simSpecificCarrierName = String.valueOf(simSpecificCarrierIdName);
                }
            }
            SdkEnvironment modemEnvironment = SdkEnvironment.getInstance();
            modemEnvironment.apiLevel();
            // Modem counts need API 30; below that both stay null, so their columns get null
            // rather than 0.
            if (Build.VERSION.SDK_INT >= 30) {
                this.activeModemCount = Integer.valueOf(telephonyManager.getActiveModemCount());
                this.supportedModemCount = Integer.valueOf(telephonyManager.getSupportedModemCount());
            }
        }
        // Without an app context neither setting is read, so preferredNetworkMode and dataEnabled
        // both stay null.
        if (AppContextHolder.appContext != null) {
            try {
                SdkEnvironment networkModeEnvironment = SdkEnvironment.getInstance();
                networkModeEnvironment.apiLevel();
                // From API 17 the setting is read from Settings.Global, and earlier from
                // Settings.Secure. getInt without a default throws SettingNotFoundException when
                // the key is absent, and the catch turns that into null.
                networkMode = Build.VERSION.SDK_INT >= 17 ? Integer.valueOf(Settings.Global.getInt(AppContextHolder.appContext.getContentResolver(), "preferred_network_mode")) : Integer.valueOf(Settings.Secure.getInt(AppContextHolder.appContext.getContentResolver(), "preferred_network_mode"));
            } catch (Settings.SettingNotFoundException ignored) {
                networkMode = null;
            }
            this.preferredNetworkMode = (Integer) networkMode;
            SdkEnvironment mobileDataEnvironment = SdkEnvironment.getInstance();
            mobileDataEnvironment.apiLevel();
            if (Build.VERSION.SDK_INT >= 21) {
                // The default 0 makes a missing mobile_data key read as disabled. For example, a
                // stored 1 gives TRUE, while 0 or 2 gives FALSE.
                if (Settings.Global.getInt(AppContextHolder.appContext.getContentResolver(), "mobile_data", 0) == 1) {
                    mobileDataEnabled = Boolean.TRUE;
                } else {
                    mobileDataEnabled = Boolean.FALSE;
                }
                this.dataEnabled = mobileDataEnabled;
            }
        }
        // At most one branch runs. A null cellLocation or any other CellLocation subclass leaves
        // both flags false, so getValue returns null for every CDMA and GSM location field.
        CellLocation cellLocation = this.cellLocation;
        if (cellLocation instanceof CdmaCellLocation) {
            this.isCdmaCell = true;
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            this.cdmaBsid = cdmaCellLocation.getBaseStationId();
            this.cdmaLat = cdmaCellLocation.getBaseStationLatitude();
            this.cdmaLng = cdmaCellLocation.getBaseStationLongitude();
            this.cdmaNetId = cdmaCellLocation.getNetworkId();
            this.cdmaSysId = cdmaCellLocation.getSystemId();
        } else if (cellLocation instanceof GsmCellLocation) {
            this.isGsmCell = true;
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            this.gsmCid = gsmCellLocation.getCid();
            this.gsmLac = gsmCellLocation.getLac();
        }
    }

    /**
     * Returns the boxed value for one field, or null when its cell or signal flag is unset. The
     * case numbers are SaveableField ordinals: for example case 14 is GSM_CID, the fifteenth
     * constant. Passing a DbField that is not this SaveableField throws ClassCastException.
     */
    public Object getValue(DbField fieldSpec) {
        switch (((SaveableField) fieldSpec).ordinal()) {
            case 0:
                return Boolean.valueOf(this.ciPopulated);
            case 1:
                return this.isCdmaCell ? Integer.valueOf(this.cdmaLat) : null;
            case 2:
                return this.isCdmaCell ? Integer.valueOf(this.cdmaLng) : null;
            case 3:
                return this.isCdmaCell ? Integer.valueOf(this.cdmaNetId) : null;
            case 4:
                return this.isCdmaCell ? Integer.valueOf(this.cdmaSysId) : null;
            case 5:
                return this.isCdmaCell ? Integer.valueOf(this.cdmaBsid) : null;
            case 6:
                return this.hasCdmaSignal ? Integer.valueOf(this.csCdmaAsu) : null;
            case 7:
                return this.hasCdmaSignal ? Integer.valueOf(this.csCdmaDbm) : null;
            case 8:
                return this.hasCdmaSignal ? Integer.valueOf(this.csCdmaEcio) : null;
            case 9:
                return this.hasCdmaSignal ? Integer.valueOf(this.csCdmaLevel) : null;
            case 10:
                return this.hasCdmaSignal ? Integer.valueOf(this.csEvdoDbm) : null;
            case 11:
                return this.hasCdmaSignal ? Integer.valueOf(this.csEvdoEcio) : null;
            case 12:
                return this.hasCdmaSignal ? Integer.valueOf(this.csEvdoLevel) : null;
            case 13:
                return this.hasCdmaSignal ? Integer.valueOf(this.csEvdoSnr) : null;
            case 14:
                return this.isGsmCell ? Integer.valueOf(this.gsmCid) : null;
            case 15:
                return this.isGsmCell ? Integer.valueOf(this.gsmLac) : null;
            case 16:
                // GSM MCC and MNC are gated by hasGsmSignal, not isGsmCell, so a GsmCellLocation
                // alone does not make them non-null.
                return this.hasGsmSignal ? Integer.valueOf(this.gsmMcc) : null;
            case 17:
                return this.hasGsmSignal ? Integer.valueOf(this.gsmMnc) : null;
            case 18:
                return this.gsmArfcn;
            case 19:
                return this.gsmBsic;
            case 20:
                return this.hasGsmSignal ? Integer.valueOf(this.csGsmAsu) : null;
            case 21:
                return this.hasGsmSignal ? Integer.valueOf(this.csGsmDbm) : null;
            case 22:
                return this.hasGsmSignal ? Integer.valueOf(this.csGsmLevel) : null;
            case 23:
                return this.hasLteCell ? Integer.valueOf(this.lteCi) : null;
            case 24:
                return this.hasLteCell ? Integer.valueOf(this.lteMcc) : null;
            case 25:
                return this.hasLteCell ? Integer.valueOf(this.lteMnc) : null;
            case 26:
                return this.hasLteCell ? Integer.valueOf(this.ltePci) : null;
            case 27:
                return this.hasLteCell ? Integer.valueOf(this.lteTac) : null;
            case 28:
                return this.lteEarfcn;
            case 29:
                return this.lteCiConnectionStatus;
            case 30:
                return this.hasLteCell ? Integer.valueOf(this.csLteAsu) : null;
            case 31:
                return this.hasLteCell ? Integer.valueOf(this.csLteDbm) : null;
            case 32:
                return this.csLteRsrq;
            case 33:
                return this.csLteRssnr;
            case 34:
                return this.hasLteCell ? Integer.valueOf(this.csLteLevel) : null;
            case 35:
                return this.hasLteCell ? Integer.valueOf(this.csLteTimingAdvance) : null;
            case 36:
                return this.hasWcdmaCell ? Integer.valueOf(this.wcdmaCid) : null;
            case 37:
                return this.hasWcdmaCell ? Integer.valueOf(this.wcdmaLac) : null;
            case 38:
                return this.hasWcdmaCell ? Integer.valueOf(this.wcdmaMcc) : null;
            case 39:
                return this.hasWcdmaCell ? Integer.valueOf(this.wcdmaMnc) : null;
            case 40:
                return this.hasWcdmaCell ? Integer.valueOf(this.wcdmaPsc) : null;
            case 41:
                return this.wcdmaUarfcn;
            case 42:
                return this.hasWcdmaCell ? Integer.valueOf(this.csWcdmaAsu) : null;
            case 43:
                return this.hasWcdmaCell ? Integer.valueOf(this.csWcdmaDbm) : null;
            case 44:
                return this.hasWcdmaCell ? Integer.valueOf(this.csWcdmaLevel) : null;
            case 45:
                // Both network-type columns come from the same int: case 45 boxes it, and case 46
                // maps it to a name through AppContextHolder.getNetworkTypeName.
                return Integer.valueOf(this.networkTypeInt);
            case 46:
                return AppContextHolder.getNetworkTypeName(this.networkTypeInt);
            case 47:
                return Integer.valueOf(this.callState);
            case 48:
                return this.dataEnabled;
            case 49:
                return Integer.valueOf(this.dataState);
            case 50:
                return Integer.valueOf(this.dataActivity);
            case 51:
                return Boolean.valueOf(this.isNetworkRoaming);
            case 52:
                return this.networkId;
            case 53:
                return this.networkIdSim;
            case 54:
                return this.networkName;
            case 55:
                return this.networkNameSim;
            case 56:
                return this.preferredNetworkMode;
            case 57:
                return this.voiceNetworkTypeInt;
            case 58:
                return this.cellsInfo;
            case 59:
                return Integer.valueOf(this.simCarrierId);
            case 60:
                return this.simCarrierName;
            case 61:
                return Integer.valueOf(this.simSpecificCarrierId);
            case 62:
                return this.simSpecificCarrierName;
            case 63:
                return this.activeModemCount;
            case 64:
                return this.supportedModemCount;
            // Unreachable for the 65 current constants (ordinals 0 to 64). A constant appended
            // without a new case would be stored as null.
            default:
                return null;
        }
    }

    @Override // sdk.collect.core.common.api.measurements.results.MeasurementResult
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Asks getValue for each field in declaration order, so every SaveableField column,
        // including those whose value is null, is offered to AppContextHolder.putValue. The method
        // returns the same ContentValues instance it was given.
        for (SaveableField saveableField : SaveableField.values()) {
            AppContextHolder.putValue(contentValues, saveableField.getName(), getValue(saveableField));
        }
        return contentValues;
    }

    // True when both values are known (not -1) and the pair differs from the previous pair.
    public final boolean hasChanged(int first, int second, int previousFirst, int previousSecond) {
        // For example, (5, 7, 5, 7) gives false because nothing moved, and (5, 8, 5, 7) gives
        // true. (-1, 7, 5, 6) gives false because the first value is unknown, even though the pair
        // differs.
        if (first == -1 || second == -1 || (first == previousFirst && second == previousSecond)) {
            return false;
        }
        return true;
    }
}
