/*
 * Turns one Android CellInfo from a cell scan into a flat row of database values. The constructor
 * checks which of the four radio types the CellInfo is, copies that type's identity and signal
 * readings into its fields, and sets that type's parsed flag. fillContentValues then walks every
 * SaveableField in declaration order and writes one value for each. The parsed flags decide which
 * columns get values, so columns for other radio types are written as null. The nested enum gives
 * each column's name, Java type and the version number it reports.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import com.raltatia.sdk.current.common.network.NetworkTypeUtils;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.measurement.MeasurementInstruction;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

/**
 * Apart from the three final fields, every field is public and writable after construction, and
 * fillContentValues reads each one as it stands when it is called.
 */
public class SingleCellScanMeasurementResult implements
        MeasurementResult {
    /**
     * Assigned last in the constructor; fillContentValues uses it for CN_NETWORK_ID only when the
     * cell is not LTE, WCDMA or GSM.
     */
    public final String cellId;
    /**
     * Comes from the instruction's time, not from the cell reading, and is written to the TIME
     * column.
     */
    public final long timestamp;
    public final String measurementName;
    public CellInfo cellInfo;
    /**
     * Read from CellInfo.isRegistered for every cell, including one whose class matches no branch
     * below.
     */
    public boolean registered;

    //CDMA
    public boolean cdmaParsed;
    // CDMA cell ID
    public int cdmaBasestationId;
    // Cdma network ID
    public int cdmaNetworkId;
    // Cdma system ID
    public int cdmaSystemId;
    // CDMA location info
    public double cdmaLatitude;
    /**
     * Copied from CellIdentityCdma.getLongitude as is and written as a Double to CN_CDMA_LNG.
     */
    public double cdmaLongitude;
    /**
     * CDMA signal level as an Arbitrary Strength Unit (ASU).
     */
    public int cdmaAsu;
    /**
     * CDMA signal strength related information.
     */
    public int cdmaDbm, cdmaEcio, cdmaLevel;
    //EVDO
    public int evdoDbm, evdoEcio, evdoLevel, evdoSnr;
    //GSM
    public boolean gsmParsed;
    // Cell ARFCN
    public Integer gsmArfcn;
    // Cell BSIC
    public Integer gsmBsic;
    // GSM cell ID
    public int gsmCid;
    // GSM cell LAC
    public int gsmLac;
    // Cellsite MCC
    public int gsmMcc;
    // Cellsite MNC
    public int gsmMnc;

    /**
     * GSM signal level as an asu value.
     */
    public int gsmAsu;
    /**
     * GSM signal strength as dBm and signal level.
     */
    public int gsmDbm, gsmLevel;
    /**
     * Set only by the LTE branch of the constructor; every LTE column except CN_LTE_EARFCN is
     * written only while this flag is true.
     */
    public boolean lteParsed;
    /**
     * Boxed so it stays null when the SDK level is below 24 and the constructor skips the read.
     */
    public Integer lteEarfcn;

    /**
     * Timing advance value for LTE.
     */
    public int lteTimingAdvance;

    /**
     * From CellInfo's CellIdentity sub-class.
     */
    // CID in LTE
    public int lteCi;
    // Physical cell id
    public int ltePci;
    // Tracking area code
    public int lteTac;
    // Mobile Country Code
    public int lteMcc;
    // Mobile Network Code
    public int lteMnc;


    /**
     * From CellInfo's CellSignalStrength sub-class
     */
    public int lteAsu;
    public int lteDbm;
    public int lteLevel;
    /**
     * Set only by the WCDMA branch of the constructor; it gates every WCDMA column except
     * CN_WCDMA_UARFCN.
     */
    public boolean wcdmaParsed;
    /** Wcdma: */
    // CellIdentity info
    public int wcdmaCid;
    public int wcdmaPsc;
    // Mobile Country Code
    public int wcdmaMcc;
    // Mobile Network Code
    public int wcdmaMnc;
    // Location Area Code
    public int wcdmaLac;
    /**
     * Arfcn & CellSignal Strength.
     */
    // UMTS Absolute RF Channel Number
    public Integer wcdmaUarfcn;
    public int wcdmaAsu;
    public int wcdmaDbm;
    public int wcdmaLevel;

    /**
     * LTE, CDMA, GSM and WCDMA cells are all parsed whether registered or not.
     */
    public SingleCellScanMeasurementResult(MeasurementInstruction instr, CellInfo cellInfo, String cellId) {
        this.cellInfo = cellInfo;
        this.timestamp = instr.time;
        this.measurementName = instr.name;
        // cellInfo must be non-null, because isRegistered is called on it before any type check.
        this.registered = cellInfo.isRegistered();
        // Exactly one branch runs, chosen by the runtime class. All parsed flags are false in a
        // new object, so the !xParsed checks pass for the first matching branch. A CellInfo of any
        // other class leaves every flag false, and fillContentValues then writes UNKNOWN as the
        // type.
        if (cellInfo instanceof CellInfoLte && !lteParsed) {
            lteParsed = true;
            CellIdentityLte cellIdentity = ((CellInfoLte) cellInfo).getCellIdentity();
            CellSignalStrengthLte cellSignalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
            lteCi = cellIdentity.getCi();
            ltePci = cellIdentity.getPci();
            lteTac = cellIdentity.getTac();
            lteMcc = cellIdentity.getMcc();
            lteMnc = cellIdentity.getMnc();
            // Throws a NullPointerException when no SdkEnvironment instance exists, before the
            // API-level-gated read; the GSM and WCDMA branches repeat this guard.
            if (SdkEnvironment.getInstance() == null) {
                throw null;
            }
            // getEarfcn is called only on API 24 or later; on older levels lteEarfcn stays null
            // rather than becoming 0.
            if (Build.VERSION.SDK_INT >= 24) {
                lteEarfcn = cellIdentity.getEarfcn();
            }
            lteAsu = cellSignalStrength.getAsuLevel();
            lteDbm = cellSignalStrength.getDbm();
            lteLevel = cellSignalStrength.getLevel();
            // Timing advance is read from the signal-strength object, not from the cell identity.
            lteTimingAdvance = cellSignalStrength.getTimingAdvance();
        } else if (cellInfo instanceof CellInfoCdma && !cdmaParsed) {
            // The CDMA branch has no SDK-level check. All its identity and signal values,
            // including the four EVDO readings, come from the same CellInfoCdma.
            CellIdentityCdma cellIdentity = ((CellInfoCdma) cellInfo).getCellIdentity();
            CellSignalStrengthCdma cellSignalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength();
            cdmaParsed = true;
            cdmaBasestationId = cellIdentity.getBasestationId();
            cdmaSystemId = cellIdentity.getSystemId();
            cdmaNetworkId = cellIdentity.getNetworkId();
            cdmaLatitude = cellIdentity.getLatitude();
            cdmaLongitude = cellIdentity.getLongitude();
            cdmaAsu = cellSignalStrength.getAsuLevel();
            cdmaDbm = cellSignalStrength.getCdmaDbm();
            cdmaEcio = cellSignalStrength.getCdmaEcio();
            cdmaLevel = cellSignalStrength.getCdmaLevel();
            evdoDbm = cellSignalStrength.getEvdoDbm();
            evdoEcio = cellSignalStrength.getEvdoEcio();
            evdoLevel = cellSignalStrength.getEvdoLevel();
            evdoSnr = cellSignalStrength.getEvdoSnr();
        } else if (cellInfo instanceof CellInfoGsm && !gsmParsed) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
            CellSignalStrengthGsm cellSignalStrength = cellInfoGsm.getCellSignalStrength();
            gsmParsed = true;
            gsmCid = cellIdentity.getCid();
            gsmLac = cellIdentity.getLac();
            gsmMcc = cellIdentity.getMcc();
            gsmMnc = cellIdentity.getMnc();
            if (SdkEnvironment.getInstance() == null) {
                throw null;
            }
            // ARFCN and BSIC are read together only on API 24 or later, so on older levels both
            // boxed fields stay null.
            if (Build.VERSION.SDK_INT >= 24) {
                gsmArfcn = cellIdentity.getArfcn();
                gsmBsic = cellIdentity.getBsic();
            }
            gsmAsu = cellSignalStrength.getAsuLevel();
            gsmDbm = cellSignalStrength.getDbm();
            gsmLevel = cellSignalStrength.getLevel();
        } else if (cellInfo instanceof CellInfoWcdma && !wcdmaParsed) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
            wcdmaParsed = true;
            wcdmaCid = cellIdentity.getCid();
            wcdmaLac = cellIdentity.getLac();
            wcdmaMcc = cellIdentity.getMcc();
            wcdmaMnc = cellIdentity.getMnc();
            wcdmaPsc = cellIdentity.getPsc();
            if (SdkEnvironment.getInstance() == null) {
                throw null;
            }
            // As in the other branches, uarfcn is read only on API 24 or later and otherwise stays
            // null.
            if (Build.VERSION.SDK_INT >= 24) {
                wcdmaUarfcn = cellIdentity.getUarfcn();
            }
            wcdmaAsu = cellSignalStrength.getAsuLevel();
            wcdmaDbm = cellSignalStrength.getDbm();
            wcdmaLevel = cellSignalStrength.getLevel();
        }
        // cellId is assigned after parsing, so an exception thrown by any getter above stops
        // construction before this line runs.
        this.cellId = cellId;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        // The measurement name goes under the literal key "name" outside the enum loop, so it has
        // no SaveableField constant.
        values.put("name", measurementName);
        // Every enum constant produces exactly one putValue call. A constant with no case below
        // keeps value null: CN_CID, CN_LAC, CN_PSC, CN_RSSI, CN_NETWORK_TYPE_INT and CN_GSM_PSC.
        for (SaveableField field : SaveableField.values()) {
            Object value = null;
            switch (field) {
                case TIME:
                    value = timestamp;
                    break;

                case CN_TYPE:
                    // Checks GSM, then CDMA, WCDMA and LTE. The constructor sets at most one flag,
                    // so this order never changes the result. Example: a CellInfoWcdma leaves only
                    // wcdmaParsed true, which gives WCDMA.
                    value = gsmParsed ? NetworkTypeUtils.CellInfoType.GSM
                            : cdmaParsed ? NetworkTypeUtils.CellInfoType.CDMA
                            : wcdmaParsed ? NetworkTypeUtils.CellInfoType.WCDMA
                            : lteParsed ? NetworkTypeUtils.CellInfoType.LTE
                            : NetworkTypeUtils.CellInfoType.UNKNOWN;
                    break;
                case CN_NETWORK_ID:
                    // Joins MCC and MNC as decimal text with no padding or separator. For example,
                    // LTE mcc 310 and mnc 260 give "310260", while mnc 5 gives "3105". CDMA cells
                    // and unmatched types fall through to cellId.
                    value = lteParsed ? ("" + lteMcc + lteMnc)
                            : wcdmaParsed ? ("" + wcdmaMcc + wcdmaMnc)
                            : gsmParsed ? ("" + gsmMcc + gsmMnc)
                            : cellId;
                    break;
                case CN_REGISTERED:
                    value = registered;
                    break;

                //CDMA
                case CN_CDMA_BSID:
                    // Each CDMA and EVDO column is written only while cdmaParsed is true;
                    // otherwise its value stays null.
                    if (cdmaParsed) value = cdmaBasestationId;
                    break;
                case CN_CDMA_SYS_ID:
                    if (cdmaParsed) value = cdmaSystemId;
                    break;
                case CN_CDMA_NET_ID:
                    if (cdmaParsed) value = cdmaNetworkId;
                    break;
                case CN_CDMA_LAT:
                    if (cdmaParsed) value = cdmaLatitude;
                    break;
                case CN_CDMA_LNG:
                    if (cdmaParsed) value = cdmaLongitude;
                    break;
                case CN_CDMA_ASU:
                    if (cdmaParsed) value = cdmaAsu;
                    break;
                case CN_CDMA_DBM:
                    if (cdmaParsed) value = cdmaDbm;
                    break;
                case CN_CDMA_ECIO:
                    if (cdmaParsed) value = cdmaEcio;
                    break;
                case CN_CDMA_LEVEL:
                    if (cdmaParsed) value = cdmaLevel;
                    break;
                case CN_EVDO_DBM:
                    if (cdmaParsed) value = evdoDbm;
                    break;
                case CN_EVDO_ECIO:
                    if (cdmaParsed) value = evdoEcio;
                    break;
                case CN_EVDO_LEVEL:
                    if (cdmaParsed) value = evdoLevel;
                    break;
                case CN_EVDO_SNR:
                    if (cdmaParsed) value = evdoSnr;
                    break;

                //GSM
                case CN_GSM_BSIC:
                    // BSIC is written with no gsmParsed check. It is still null when the GSM
                    // branch did not run or ran below API 24.
                    value = gsmBsic;
                    break;
                case CN_GSM_CID:
                    if (gsmParsed) value = gsmCid;
                    break;
                case CN_GSM_LAC:
                    if (gsmParsed) value = gsmLac;
                    break;
                case CN_GSM_MCC:
                    if (gsmParsed) value = gsmMcc;
                    break;
                case CN_GSM_MNC:
                    if (gsmParsed) value = gsmMnc;
                    break;
                case CN_GSM_ARFCN:
                    // ARFCN is written directly, like BSIC, and is null in the same cases.
                    value = gsmArfcn;
                    break;
                case CN_GSM_ASU:
                    if (gsmParsed) value = gsmAsu;
                    break;
                case CN_GSM_DBM:
                    if (gsmParsed) value = gsmDbm;
                    break;
                case CN_GSM_LEVEL:
                    if (gsmParsed) value = gsmLevel;
                    break;
                // LTE
                case CN_LTE_CI:
                    if (lteParsed) value = lteCi;
                    break;
                case CN_LTE_MCC:
                    if (lteParsed) value = lteMcc;
                    break;
                case CN_LTE_MNC:
                    if (lteParsed) value = lteMnc;
                    break;
                case CN_LTE_PCI:
                    if (lteParsed) value = ltePci;
                    break;
                case CN_LTE_TAC:
                    if (lteParsed) value = lteTac;
                    break;
                case CN_LTE_EARFCN:
                    // Written without checking lteParsed; the boxed field is null for non-LTE
                    // cells and below API 24.
                    value = lteEarfcn;
                    break;
                case CN_LTE_ASU:
                    if (lteParsed) value = lteAsu;
                    break;
                case CN_LTE_DBM:
                    if (lteParsed) value = lteDbm;
                    break;
                case CN_LTE_LEVEL:
                    if (lteParsed) value = lteLevel;
                    break;
                case CN_LTE_TIMING_ADVANCE:
                    if (lteParsed) value = lteTimingAdvance;
                    break;

                // Wcdma
                case CN_WCDMA_CID:
                    if (wcdmaParsed) value = wcdmaCid;
                    break;
                case CN_WCDMA_LAC:
                    if (wcdmaParsed) value = wcdmaLac;
                    break;
                case CN_WCDMA_MCC:
                    if (wcdmaParsed) value = wcdmaMcc;
                    break;
                case CN_WCDMA_MNC:
                    if (wcdmaParsed) value = wcdmaMnc;
                    break;
                case CN_WCDMA_PSC:
                    if (wcdmaParsed) value = wcdmaPsc;
                    break;
                case CN_WCDMA_UARFCN:
                    // Written without checking wcdmaParsed; it is null for non-WCDMA cells and
                    // below API 24.
                    value = wcdmaUarfcn;
                    break;
                case CN_WCDMA_ASU:
                    if (wcdmaParsed) value = wcdmaAsu;
                    break;
                case CN_WCDMA_DBM:
                    if (wcdmaParsed) value = wcdmaDbm;
                    break;
                case CN_WCDMA_LEVEL:
                    if (wcdmaParsed) value = wcdmaLevel;
                    break;
            }
            // The column key is the constant's own name, for example CN_LTE_DBM, and the boxed
            // value or null is passed to AppContextHolder.putValue.
            AppContextHolder.putValue(values, field.getName(), value);
        }
        return values;
    }

    /**
     * Declaration order here sets the order in which fillContentValues writes columns. getName
     * returns the constant name, getType returns the declared class, and getVersionAdded returns
     * the second constructor argument, or 3000000 when only a class is given.
     */
    public enum SaveableField implements DbField {
        TIME(Long.class),
        CN_TYPE(String.class),
        CN_REGISTERED(Boolean.class),
        CN_CID(Integer.class),
        CN_LAC(Integer.class),
        CN_PSC(Integer.class),
        CN_RSSI(Integer.class),
        CN_NETWORK_TYPE_INT(Integer.class),
        CN_NETWORK_ID(Integer.class),
        // Cdma
        CN_CDMA_LAT(Double.class),
        CN_CDMA_LNG(Double.class),
        CN_CDMA_NET_ID(Long.class),
        CN_CDMA_SYS_ID(Long.class),
        CN_CDMA_BSID(Long.class),
        CN_CDMA_ASU(Integer.class),
        CN_CDMA_DBM(Integer.class),
        CN_CDMA_ECIO(Integer.class),
        CN_CDMA_LEVEL(Integer.class),
        CN_EVDO_DBM(Integer.class),
        CN_EVDO_ECIO(Integer.class),
        CN_EVDO_LEVEL(Integer.class),
        CN_EVDO_SNR(Integer.class),
        // Gsm
        CN_GSM_CID(Integer.class),
        CN_GSM_LAC(Integer.class),
        CN_GSM_PSC(Integer.class),
        CN_GSM_MCC(Integer.class),
        CN_GSM_MNC(Integer.class),
        CN_GSM_ARFCN(Integer.class, 3016000),
        CN_GSM_BSIC(Integer.class, 3016000),
        CN_GSM_ASU(Integer.class),
        CN_GSM_DBM(Integer.class),
        CN_GSM_LEVEL(Integer.class),
        // LTE
        CN_LTE_CI(Integer.class),
        CN_LTE_MCC(Integer.class),
        CN_LTE_MNC(Integer.class),
        CN_LTE_PCI(Integer.class),
        CN_LTE_TAC(Integer.class),
        CN_LTE_EARFCN(Integer.class, 3016000),
        CN_LTE_ASU(Integer.class),
        CN_LTE_DBM(Integer.class),
        CN_LTE_LEVEL(Integer.class),
        CN_LTE_TIMING_ADVANCE(Integer.class),
        // Wcdma
        CN_WCDMA_CID(Integer.class),
        CN_WCDMA_LAC(Integer.class),
        CN_WCDMA_MCC(Integer.class),
        CN_WCDMA_MNC(Integer.class),
        CN_WCDMA_PSC(Integer.class),
        CN_WCDMA_UARFCN(Integer.class, 3016000),
        CN_WCDMA_ASU(Integer.class),
        CN_WCDMA_DBM(Integer.class),
        CN_WCDMA_LEVEL(Integer.class);


        public final Class type;
        public final int version;


        /**
         * The one-argument form delegates to the two-argument constructor with 3000000 as the
         * version.
         */
        SaveableField(Class cls) {
            this(cls, 3000000);
        }

        SaveableField(Class cls, int version) {
            this.type = cls;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
