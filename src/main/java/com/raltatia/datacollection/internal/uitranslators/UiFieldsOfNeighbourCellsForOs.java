/*
 * Turns one neighbour-cell UiFieldsSource into fixed display values: a cell id, an area code and a
 * scrambling or physical id chosen by the cell's strength type, plus the raw dBm, a 0–6 bar count,
 * a 0–100 percent, a network id and a detailed network type name. The source constructor derives
 * everything once and stores it in final fields, and the getters just return those fields. The
 * Parcel constructor and writeToParcel carry the same eight fields across processes and must use
 * the same field order.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.sdk.helpers.AppContextHolder;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils;

import sdk.data.collection.remote.ui.UiFieldsSource;

/**
 * Keeps code shrinking from removing or renaming the class, so its CREATOR field survives; Parcel
 * unmarshalling finds CREATOR by reflection.
 */
@Keep
public class UiFieldsOfNeighbourCellsForOs implements Parcelable {

    public final String mNetworkId;
    public final String mNetworkTypeDetailed;
    /**
     * Ranges from 0 to 6, and is 0 whenever the service state is not 0 or the dBm-plus-offset
     * quality is negative.
     */
    public final int mSignalStrengthBars;
    /**
     * Ranges from 0 to 100, on a logarithmic scale of dBm plus offset relative to the offset.
     */
    public final int mSignalStrengthPercent;
    public final int mOldLac;
    /**
     * Is -1 for every strength type except the CDMA and LTE ordinals.
     */
    public final int mOldPsc;
    /**
     * Is -1 for any ordinal outside the CDMA, GSM and LTE cases unless the type is WCDMA with
     * populated cell info.
     */
    public final int mOldCid;
    public final int mSignalStrength;

    public UiFieldsOfNeighbourCellsForOs(UiFieldsSource neighbourCell) {
        UiFieldsSource neighbouringCell = neighbourCell;

        /*
         * Cell id
         */

        final int neighbouringCellNetworkType = neighbouringCell.getNetworkType();

        // The strength type looked up from the source's network type decides which saveable field
        // the cell id is read from, and the same lookup drives the area code and PSC below.
        final NetworkTypeUtils.StrengthType strengthType
            = AppContextHolder.getStrengthType(neighbouringCellNetworkType);
        int oldCid;
        // Cases are the ordinals of NetworkTypeUtils.StrengthType
        switch (strengthType.ordinal()) {
            // The cases match on the ordinals of NetworkTypeUtils.StrengthType, so reordering that
            // enum silently changes which field is read. Ordinals 1 and 3 both read the CDMA
            // fields.
            case 1:
            case 3:
                oldCid = neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.CDMA_BSID);
                break;
            case 2:
                oldCid = neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.GSM_CID);
                break;
            case 5:
                oldCid = neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.LTE_CI);
                break;
            default:
                // The && short-circuits, so CI_POPULATED is read, and unboxed, only for WCDMA.
                // That value must then be a non-null Boolean.
                oldCid = strengthType == NetworkTypeUtils.StrengthType.WCDMA
                    && (Boolean) neighbouringCell.cellInfo.getValue(
                    CellInfoMeasurementResult.SaveableField.CI_POPULATED)
                    ? neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.WCDMA_CID) : -1;
                break;
        }
        mOldCid = oldCid;

        int oldLac;
        // SDK_INT is tested first, so on API 16 and below CI_POPULATED is never read. With
        // populated cell info, the per-type getLac is used for every type.
        if (Build.VERSION.SDK_INT > 16 && (Boolean) neighbouringCell.cellInfo.getValue(
            CellInfoMeasurementResult.SaveableField.CI_POPULATED)) {
            oldLac = neighbouringCell.getLac(neighbouringCellNetworkType);
        } else {
            switch (AppContextHolder.getStrengthType(neighbouringCellNetworkType).ordinal()) {
                // Without populated cell info, ordinals 4 and 5 take the LAC from GSM_LAC, and
                // every other ordinal falls back to getLac.
                case 4:
                case 5:
                    oldLac = neighbouringCell
                        .getInteger(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
                default:
                    oldLac = neighbouringCell.getLac(neighbouringCellNetworkType);
                    break;
            }
        }
        mOldLac = oldLac;

        /*
         * Primary scrambling code / physical cell id
         */
        final NetworkTypeUtils.StrengthType sqdmType = AppContextHolder
            .getStrengthType(neighbouringCell.getNetworkType());
        int oldPsc;
        switch (sqdmType.ordinal()) {
            case 1:
            case 3:
                oldPsc = neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.CDMA_SYS_ID);
                break;
            case 5:
                oldPsc = neighbouringCell
                    .getInteger(CellInfoMeasurementResult.SaveableField.LTE_PCI);
                break;
            default:
                oldPsc = -1;
                break;
        }
        mOldPsc = oldPsc;

        /*
         * Cell Signal Strength/Stability BARS - START
         */
        mSignalStrength = neighbouringCell.getSignalStrengthDbm();

        // Quality is half the sum of dBm and the source's offset. For example, -85 dBm with offset
        // 113 gives 28 / 2 = 14, which falls in the band under 18 below and yields 5 bars.
        float quality = (float) (neighbouringCell.getSignalStrengthDbm() +
            neighbouringCell.getDbmOffset()) / 2.0f;

        // The cast assumes SS_STATE holds an Integer or null; null counts as not in service.
        final Integer stateInt = (Integer) neighbouringCell.serviceState.getFieldValue(
            ServiceStateMeasurementResult.SaveableField.SS_STATE);

        int strengthBars;
        // The checks run in order: not being in service, or a negative quality, gives 0 before any
        // band is checked. A quality above 90 gives 6 before the ladder, and the remaining bands
        // split at 2, 3, 6, 8, 14 and 18.
        if (stateInt == null || stateInt != 0 || quality < 0.0f) {
            strengthBars = 0;
        } else if (quality > 90.0f) {
            strengthBars = 6;
        } else if (quality < 2.0f) {
            strengthBars = 0;
        } else if (quality < 3.0f) {
            strengthBars = 1;
        } else if (quality < 6.0f) {
            strengthBars = 2;
        } else if (quality < 8.0f) {
            strengthBars = 3;
        } else if (quality < 14.0f) {
            strengthBars = 4;
        } else if (quality < 18.0f) {
            strengthBars = 5;
        } else {
            strengthBars = 6;
        }

        mSignalStrengthBars = strengthBars;

        /*
         * Percent Signal Strength
         */
        int dbmOffset = neighbouringCell.getDbmOffset();
        // The level maps dBm + offset onto 1..32 relative to the offset. With -85 dBm and offset
        // 113, 28 / 113 * 31 + 1 ≈ 8.68; log10 of that times the constant below ≈ 62.4, stored as
        // 62. A dBm equal to -offset gives level 1 and 0 percent, and 0 dBm gives 32 and 100
        // percent.
        double dBmRange = neighbouringCell.getSignalStrengthDbm() + dbmOffset;
        double numLevels = dbmOffset;
        float signalLevel = (float) (dBmRange / numLevels * 31 + 1);
        // A level under 1 means dBm is below -offset, which would give a negative log, so the
        // percent is set to 0 directly.
        if (signalLevel < 1) {
            mSignalStrengthPercent = 0;
        } else {
            final int NEW_CELL_CALCULATION_MAX_VALUE = 100;

            // 66.438561898 = 100 / log10(32): maps the level range 1..32 onto 0..100
            double result = Math.log10(signalLevel) * 66.438561898d;

            // Floor and Ceiling values
            double scaledResult = Math.min(result, NEW_CELL_CALCULATION_MAX_VALUE);
            // Clamping to 0..100 means a level above 32 (dBm above 0) still reports 100.
            scaledResult = Math.max(0.0d, scaledResult);

            // return rounded result
            mSignalStrengthPercent = (int) Math.round(scaledResult);
        }

        /*
         * Network Id
         */
        CellInfoMeasurementResult.SaveableField networkSaveableField =
            neighbouringCell.getCellString(CellInfoMeasurementResult.SaveableField.NETWORK_ID) != null
                ? CellInfoMeasurementResult.SaveableField.NETWORK_ID
                : CellInfoMeasurementResult.SaveableField.NETWORK_ID_SIM;
        // NETWORK_ID is preferred; when its cell string is null, NETWORK_ID_SIM is used instead,
        // and that may also be null.
        mNetworkId = neighbouringCell.getCellString(networkSaveableField);

        //Network Type
        final Object serviceStateObj = neighbouringCell.serviceState
            .getFieldValue(ServiceStateMeasurementResult.SaveableField.SS_STATE);

        // Only an SS_STATE of exactly 0 yields a type name from NETWORK_TYPE_INT. Null or any
        // other state leaves an empty string, matching the zero-bar rule above.
        if (serviceStateObj != null && (Integer) serviceStateObj == 0) {
            final Integer networkTypeInt = (Integer) neighbouringCell.cellInfo.getValue(
                CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
            mNetworkTypeDetailed = AppContextHolder.getNetworkTypeName(networkTypeInt);
        } else {
            mNetworkTypeDetailed = "";
        }
    }

    /**
     * Returns the raw dBm exactly as the source reported it, with no offset applied.
     */
    public int getSignalStrengthDbm() {
        return mSignalStrength;
    }

    public int getStrengthBars() {
        return mSignalStrengthBars;
    }

    public int getSignalStrengthPercent() {
        return mSignalStrengthPercent;
    }

    public int getOldLac() {
        return mOldLac;
    }

    public int getOldPsc() {
        return mOldPsc;
    }

    public int getOldCid() {
        return mOldCid;
    }

    public String getNetworkTypeDetailed() {
        return mNetworkTypeDetailed;
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor, so adding or moving a
     * field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetworkId);
        dest.writeString(mNetworkTypeDetailed);

        dest.writeInt(mSignalStrengthBars);
        dest.writeInt(mSignalStrengthPercent);

        dest.writeInt(mOldLac);
        dest.writeInt(mOldPsc);
        dest.writeInt(mOldCid);
        dest.writeInt(mSignalStrength);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Values come back as stored, not
     * recomputed from a source.
     */
    public UiFieldsOfNeighbourCellsForOs(Parcel in) {
        mNetworkId = in.readString();
        mNetworkTypeDetailed = in.readString();
        mSignalStrengthBars = in.readInt();
        mSignalStrengthPercent = in.readInt();

        mOldLac = in.readInt();
        mOldPsc = in.readInt();
        mOldCid = in.readInt();
        mSignalStrength = in.readInt();
    }

    /**
     * This static field is required by the Parcelable contract to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<UiFieldsOfNeighbourCellsForOs> CREATOR = new Creator() {
        @Override
        public UiFieldsOfNeighbourCellsForOs createFromParcel(Parcel in) {
            return new UiFieldsOfNeighbourCellsForOs(in);
        }

        @Override
        public UiFieldsOfNeighbourCellsForOs[] newArray(int size) {
            return new UiFieldsOfNeighbourCellsForOs[size];
        }
    };

    /**
     * Lists all eight fields for logging; strings are quoted, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "UiFieldsOfNeighbourCellsForOs{" +
            "mNetworkId='" + mNetworkId + '\'' +
            ", mNetworkTypeDetailed='" + mNetworkTypeDetailed + '\'' +
            ", mSignalStrengthBars=" + mSignalStrengthBars +
            ", mSignalStrengthPercent=" + mSignalStrengthPercent +
            ", mOldLac=" + mOldLac +
            ", mOldPsc=" + mOldPsc +
            ", mOldCid=" + mOldCid +
            ", mSignalStrength=" + mSignalStrength +
            '}';
    }
}
