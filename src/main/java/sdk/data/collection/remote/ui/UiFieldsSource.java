package sdk.data.collection.remote.ui;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils;

import app.measurement.NamedRecord;
import app.sdk.helpers.AppContextHolder;

/**
 * One snapshot of the serving cell, service state, Wi-Fi, connection, time and location that the
 * remote UI's fields (UiFieldsForOs and its cell part) are read from. It is taken from a core
 * snapshot record, whose children are keyed by result class.
 */
public class UiFieldsSource {
    public final CellInfoMeasurementResult cellInfo;
    public final ServiceStateMeasurementResult serviceState;
    public final CurrentWifiMeasurementResult wifi;
    public final TimeMeasurementResult timing;
    public final WifiConnectedMeasurementResult connectivity;
    public final LocationMeasurementResult locationProvider;

    public UiFieldsSource(NamedRecord record) {
        cellInfo = (CellInfoMeasurementResult) record.children.get(CellInfoMeasurementResult.class);
        serviceState = (ServiceStateMeasurementResult) record.children.get(ServiceStateMeasurementResult.class);
        wifi = (CurrentWifiMeasurementResult) record.children.get(CurrentWifiMeasurementResult.class);
        timing = (TimeMeasurementResult) record.children.get(TimeMeasurementResult.class);
        connectivity = (WifiConnectedMeasurementResult) record.children.get(WifiConnectedMeasurementResult.class);
        locationProvider = (LocationMeasurementResult) record.children.get(LocationMeasurementResult.class);
    }

    public int getNetworkType() {
        return cellInfo.networkTypeInt;
    }

    /** A cell field as a number; -1 when the serving cell does not have it. */
    public int getInteger(CellInfoMeasurementResult.SaveableField field) {
        Integer value = (Integer) cellInfo.getValue(field);
        return value != null ? value : -1;
    }

    public String getCellString(CellInfoMeasurementResult.SaveableField field) {
        return (String) cellInfo.getValue(field);
    }

    public String getWifiString(CurrentWifiMeasurementResult.SaveableField field) {
        Object value = wifi.getValue(field);
        return value != null ? String.valueOf(value) : null;
    }

    /** The location area of the cell: LAC for GSM and WCDMA, TAC for LTE, network id for CDMA. */
    public int getLac(int networkType) {
        switch (AppContextHolder.getStrengthType(networkType)) {
            case EVDO:
            case CDMA:
                return getInteger(CellInfoMeasurementResult.SaveableField.CDMA_NET_ID);
            case GSM:
                return getInteger(CellInfoMeasurementResult.SaveableField.GSM_LAC);
            case WCDMA:
                return getInteger(CellInfoMeasurementResult.SaveableField.WCDMA_LAC);
            case LTE:
                return getInteger(CellInfoMeasurementResult.SaveableField.LTE_TAC);
            default:
                return -1;
        }
    }

    /** The serving cell's signal in dBm; with no reading, -getDbmOffset() (no signal). */
    public int getSignalStrengthDbm() {
        CellInfoMeasurementResult.SaveableField field;
        switch (AppContextHolder.getStrengthType(getNetworkType())) {
            case EVDO:
                field = CellInfoMeasurementResult.SaveableField.CS_EVDO_DBM;
                break;
            case CDMA:
                field = CellInfoMeasurementResult.SaveableField.CS_CDMA_DBM;
                break;
            case GSM:
                field = CellInfoMeasurementResult.SaveableField.CS_GSM_DBM;
                break;
            case WCDMA:
                field = CellInfoMeasurementResult.SaveableField.CS_WCDMA_DBM;
                break;
            case LTE:
                field = CellInfoMeasurementResult.SaveableField.CS_LTE_DBM;
                break;
            default:
                return -getDbmOffset();
        }
        Integer dbm = (Integer) cellInfo.getValue(field);
        return dbm != null ? dbm : -getDbmOffset();
    }

    /** The weakest reportable dBm, negated: -140 dBm for LTE (RSRP), -113 dBm for the others. */
    public int getDbmOffset() {
        return AppContextHolder.getStrengthType(getNetworkType()) == NetworkTypeUtils.StrengthType.LTE ? 140 : 113;
    }
}
