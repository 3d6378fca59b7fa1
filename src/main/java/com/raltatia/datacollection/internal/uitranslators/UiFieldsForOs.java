/*
 * Immutable snapshot of Wi-Fi, cell, connectivity and location values, built from a UiFieldsSource
 * and sent across processes as a Parcelable. The source constructor picks cell fields with
 * fallbacks to their SIM counterparts, derives the MCC and network generation, and substitutes
 * defaults where values are missing. writeToParcel writes the superclass part first, then each
 * field in a fixed order. The Parcel constructor reads them back in that same order, so the two
 * must always change together.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;

import androidx.annotation.Keep;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils;

import app.measurement.collect.TimeFixedLocation;
import sdk.data.collection.remote.ui.UiFieldsSource;
import sdk.data.collection.util.SendUtils;
import app.sdk.helpers.AppContextHolder;

@Keep
public class UiFieldsForOs extends UiFieldsOfNeighbourCellsForOs implements Parcelable {
    public final String mWifiBSSID;
    public final String mWifiSSID;
    public final int mWifiIP;
    public final String mMacAddress;
    public final String mCapabilities;
    public final long mTime;
    public final int mMcc;
    public final int mNetworkConnectionType;
    public final boolean mWifiConnected;
    public final String mNetworkName;
    public final NetworkTypeUtils.Generation mNetworkGeneration;
    public final NetworkTypeUtils.StrengthType mStrengthType;
    public final double mLatitude;
    public final double mLongitude;
    /**
     * Android rebuilds instances from a Parcel through CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<UiFieldsForOs> CREATOR = new Creator<UiFieldsForOs>() {
        public UiFieldsForOs createFromParcel(Parcel in) {
            return new UiFieldsForOs(in);
        }

        public UiFieldsForOs[] newArray(int size) {
            return new UiFieldsForOs[size];
        }
    };

    public UiFieldsForOs(UiFieldsSource source) {
        super(source);
        this.mWifiSSID = source.getWifiString(CurrentWifiMeasurementResult.SaveableField.WF_SSID);
        this.mWifiBSSID = source.getWifiString(CurrentWifiMeasurementResult.SaveableField.WF_BSSID);
        CurrentWifiMeasurementResult.SaveableField field = CurrentWifiMeasurementResult.SaveableField.WF_IP;
        // WF_IP is read as a raw value and converted by SendUtils.toInt, unlike the other Wi-Fi
        // fields, which are fetched as strings.
        this.mWifiIP = SendUtils.toInt(source.wifi.getValue(field));
        this.mMacAddress = source.getWifiString(CurrentWifiMeasurementResult.SaveableField.WF_MAC_ADDRESS);
        this.mCapabilities = source.getWifiString(CurrentWifiMeasurementResult.SaveableField.WF_CAPABILITIES);
        // 基站NetworkId的定义
        CellInfoMeasurementResult.SaveableField cellField = CellInfoMeasurementResult.SaveableField.NETWORK_ID;
        // 没有时使用 NETWORK_ID_SIM
        CellInfoMeasurementResult.SaveableField networkIdField;
        // The fallback triggers only when NETWORK_ID is null. An empty string still selects
        // NETWORK_ID and never consults NETWORK_ID_SIM.
        if(source.getCellString(cellField) != null) {
            networkIdField = cellField;
        } else {
            networkIdField = CellInfoMeasurementResult.SaveableField.NETWORK_ID_SIM;
        }

        String networkId;
        networkId = source.getCellString(networkIdField);
        int mcc;
        // For example, "310260" gives 310. "31" is shorter than three characters and gives 0.
        // "ab0123" fails to parse, and any exception also gives 0.
        if(networkId != null && networkId.length() >= 3) {
            // 取前三位数字，如 460-1892 的 460 就是 mcc信息
            try {
                mcc = Integer.parseInt(networkId.substring(0, 3));
            } catch (Exception e) {
                mcc = 0;
            }
        } else {
            mcc = 0;
        }

        this.mMcc = mcc;
        long ts = source.timing.time;
        this.mTime = ts;

        int mNetworkConnType = source.connectivity.connectionType;
        this.mNetworkConnectionType = mNetworkConnType;

        Boolean isWifiConnected = source.connectivity.wifiConnected;
        boolean wifiConnected;
        // A null wifiConnected is stored as false, so the field is never left unset.
        if(isWifiConnected != null) {
            wifiConnected = isWifiConnected;
        } else {
            wifiConnected = false;
        }

        this.mWifiConnected = wifiConnected;
        CellInfoMeasurementResult.SaveableField name;
        // Uses the same null-only fallback as the network ID, here from NETWORK_NAME to
        // NETWORK_NAME_SIM. The chosen name may itself still be null.
        if(source.getCellString(CellInfoMeasurementResult.SaveableField.NETWORK_NAME) != null) {
            name = CellInfoMeasurementResult.SaveableField.NETWORK_NAME;
        } else {
            name = CellInfoMeasurementResult.SaveableField.NETWORK_NAME_SIM;
        }
        // 可能是 sim卡中的名称
        String bs_name = source.getCellString(name);
        this.mNetworkName = bs_name;

        // 基站类型 int
        CellInfoMeasurementResult.SaveableField typeField = CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT;
        Object networkType = source.cellInfo.getValue(typeField);
        Object serviceState = source.serviceState.getFieldValue(ServiceStateMeasurementResult.SaveableField.SS_STATE);
        NetworkTypeUtils.Generation tGeneration;
        // Both values must be present, otherwise the generation is UNKNOWN. Both are cast to
        // Integer, so a value of any other stored type throws ClassCastException.
        if(networkType != null && serviceState != null) {
            int type = (Integer) networkType;
            // 服务状态
            int ssState = (Integer) serviceState;
            // 无服务、仅紧急呼叫、关闭射频时不按基站类型判断
            if(ssState == ServiceState.STATE_OUT_OF_SERVICE) {
                tGeneration = NetworkTypeUtils.Generation.OUT_OF_SERVICE;
            } else if(ssState == ServiceState.STATE_EMERGENCY_ONLY) {
                tGeneration = NetworkTypeUtils.Generation.EMERGENCY_CALLS_ONLY;
            } else if(ssState == ServiceState.STATE_POWER_OFF) {
                tGeneration = NetworkTypeUtils.Generation.CELL_RADIO_OFF;
            } else {
                // 基站类型，如 CDMA 等
                tGeneration = AppContextHolder.getGeneration(type);
            }
        } else {
            tGeneration = NetworkTypeUtils.Generation.UNKNOWN;
        }

        this.mNetworkGeneration = tGeneration;
        // The strength type comes from the same NETWORK_TYPE_INT value, without the service-state
        // checks that decide the generation.
        this.mStrengthType = AppContextHolder.getStrengthType((Integer) source.cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT));
        TimeFixedLocation location = source.locationProvider.getLocation();
        double latitude;
        if(location != null) {
            latitude = location.mLatitude;
        } else {
            // Without a location, both latitude and longitude fall back to -1.0, which matches
            // INVALID_LOC_VALUE.
            latitude = -1.0D;
        }

        this.mLatitude = latitude;
        double longitude;
        if(location != null) {
            longitude = location.mLongitude;
        } else {
            longitude = -1.0D;
        }

        this.mLongitude = longitude;
    }

    public UiFieldsForOs(Parcel in) {
        super(in);
        // Reads must mirror writeToParcel exactly: superclass data first, then longitude, MAC,
        // capabilities, time and the rest, ending with latitude. Any mismatch shifts every later
        // value.
        this.mLongitude = in.readDouble();
        this.mMacAddress = in.readString();
        this.mCapabilities = in.readString();
        this.mTime = in.readLong();
        this.mWifiBSSID = in.readString();
        this.mWifiSSID = in.readString();
        this.mWifiIP = in.readInt();
        this.mMcc = in.readInt();
        this.mNetworkConnectionType = in.readInt();
        // The boolean travels as a byte, written as 1 or 0; on reading, any nonzero byte counts as
        // true.
        this.mWifiConnected = in.readByte() != 0;
        this.mNetworkName = in.readString();
        // Enums travel by name and are rebuilt with valueOf. A name with no matching constant, for
        // example after a rename, throws IllegalArgumentException.
        this.mNetworkGeneration = NetworkTypeUtils.Generation.valueOf(in.readString());
        this.mStrengthType = NetworkTypeUtils.StrengthType.valueOf(in.readString());
        this.mLatitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.mLongitude);
        dest.writeString(this.mMacAddress);
        dest.writeString(this.mCapabilities);
        dest.writeLong(this.mTime);
        dest.writeString(this.mWifiBSSID);
        dest.writeString(this.mWifiSSID);
        dest.writeInt(this.mWifiIP);
        dest.writeInt(this.mMcc);
        dest.writeInt(this.mNetworkConnectionType);
        dest.writeByte((byte)(this.mWifiConnected ? 1 : 0));
        dest.writeString(this.mNetworkName);
        // name() needs a non-null enum, so a null generation or strength type would throw
        // NullPointerException while writing.
        dest.writeString(this.mNetworkGeneration.name());
        dest.writeString(this.mStrengthType.name());
        dest.writeDouble(this.mLatitude);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getWifiSsid() {
        return this.mWifiSSID;
    }

    public String getWifiBssid() {
        return this.mWifiBSSID;
    }

    public int getWifiIp() {
        return this.mWifiIP;
    }

    public String getWifiMac() {
        return this.mMacAddress;
    }

    public String getWifiCapabilities() {
        return this.mCapabilities;
    }

    public long getTime() {
        return this.mTime;
    }

    public int getMcc() {
        return this.mMcc;
    }

    public int getNetworkConnectionType() {
        return this.mNetworkConnectionType;
    }

    public boolean isWifiConnected() {
        return this.mWifiConnected;
    }

    public String getNetworkName() {
        return this.mNetworkName;
    }

    public NetworkTypeUtils.Generation getNetworkGeneration() {
        return this.mNetworkGeneration;
    }

    public NetworkTypeUtils.StrengthType getStrengthType() {
        return this.mStrengthType;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    @Override
    public String toString() {
        // Lists the fields in parcel order, starting with longitude.
        return "UiFieldsForOs{mLongitude=" + this.mLongitude + ", mMacAddress=\'" + this.mMacAddress + '\'' + ", mCapabilities=\'" + this.mCapabilities + '\'' + ", mTime=" + this.mTime + ", mWifiBSSID=\'" + this.mWifiBSSID + '\'' + ", mWifiSSID=\'" + this.mWifiSSID + '\'' + ", mWifiIP=" + this.mWifiIP + ", mMcc=" + this.mMcc + ", mNetworkConnectionType=" + this.mNetworkConnectionType + ", mWifiConnected=" + this.mWifiConnected + ", mNetworkName=\'" + this.mNetworkName + '\'' + ", mNetworkGeneration=" + this.mNetworkGeneration + ", mStrengthType=" + this.mStrengthType + ", mLatitude=" + this.mLatitude + '}';
    }


    /**
     * Declared as an int, while the location fields use the double -1.0 directly.
     */
    public static final int INVALID_LOC_VALUE = -1;
}
