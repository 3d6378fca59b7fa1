/*
 * Turns an Android ServiceState snapshot and a caller-set update time into eleven columns.
 * fillContentValues asks getFieldValue for each constant. getFieldValue reads most values straight
 * from ServiceState and gates newer calls on the SDK level through SdkEnvironment. It parses the
 * ServiceState text for a carrier aggregation flag and serialises the network registration list as
 * a JSON array. Static helpers turn the same enum into column definitions or add-column
 * statements.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.sql.Time;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStateMeasurementResult implements MeasurementResult {

    // regex to detect carrier aggregation in the ServiceState string
    public static final Pattern carrierAggregationPattern = Pattern.compile(
        "(mIs|is|Is)UsingCarrierAggregation\\s*=\\s*(true|false)");
    /**
     * Must be set before fillContentValues; while it is null, every column, the update time
     * included, is written as null.
     */
    public ServiceState serviceState;
    /**
     * Stays 0 unless a caller sets it, and is written as the given long.
     */
    public long updateTime = 0;


    public enum SaveableField implements DbField {

        SS_OPERATOR_ALPHA(3000000, String.class),
        SS_OPERATOR_ALPHA_LNG(3000000, String.class),
        SS_IS_MANUAL(3000000, Boolean.class),
        SS_OPERATOR_NUM(3000000, String.class),
        SS_ROAMING(3000000, Integer.class),
        SS_STATE(3000000, Integer.class),
        SS_CELL_BANDWIDTHS(3047000, String.class),
        SS_STRING_VALUE(3048000, String.class),
        SS_IS_USING_CARRIER_AGGREGATION(3048000, Boolean.class),
        SS_UPDATE_TIME(3059000, Time.class),
        NETWORK_REGISTRATION_INFO(3061000, String.class),
        ;

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }
        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }

    /**
     * Column definitions are built from every SaveableField constant, in declaration order.
     */
    public static String joinFieldNames() {
        return AppContextHolder.buildColumnDefinitions(SaveableField.values());
    }

    /**
     * Passes the version bounds, the prefix and all constants to AppContextHolder, which decides
     * which statements come back.
     */
    public static List<String> getFieldNames(int startInc, int endExc, String tablePrefix) {
        return AppContextHolder.buildAddColumnStatements(startInc, endExc, tablePrefix, SaveableField.values());
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField field : SaveableField.values()) {

            AppContextHolder.putValue(
                    contentValues, field.getName(), getFieldValue(field));
        }
        return contentValues;
    }

    /**
     * Lint's API-level warnings are suppressed for this method; cell bandwidths and registration
     * info are gated at runtime through SdkEnvironment.
     */
    @SuppressLint("NewApi")
    public Object getFieldValue(DbField field) {
        // Returning here covers SS_UPDATE_TIME too, so updateTime is written only when a
        // ServiceState exists.
        if (serviceState == null) {
            // don't try to return anything if we can't get a ServiceState
            return null;
        }
        switch ((SaveableField) field) {
            case SS_OPERATOR_ALPHA:
                return serviceState.getOperatorAlphaShort();
            case SS_OPERATOR_ALPHA_LNG:
                return serviceState.getOperatorAlphaLong();
            case SS_IS_MANUAL:
                return serviceState.getIsManualSelection();
            case SS_OPERATOR_NUM:
                return serviceState.getOperatorNumeric();
            case SS_ROAMING:
                return serviceState.getRoaming();
            case SS_STATE:
                return serviceState.getState();
            case SS_CELL_BANDWIDTHS:
                // Requires API 28; below that the column is null. For example, bandwidths {20000,
                // 10000} are written as "[20000, 10000]".
                if (serviceState != null && SdkEnvironment.getInstance().isApi28OrHigher()) {
                    return Arrays.toString(serviceState.getCellBandwidths());
                }
                return null;
            case SS_STRING_VALUE:
                return serviceState != null ? serviceState.toString() : "";
            case SS_IS_USING_CARRIER_AGGREGATION:
                String state = serviceState != null ? serviceState.toString() : "";
                Boolean isUsingCarrierAggregation = null;
                // find() takes the first match anywhere in the text. For example,
                // "mIsUsingCarrierAggregation=true" gives true and "isUsingCarrierAggregation =
                // false" gives false. When nothing matches the flag stays null, so the column is
                // null rather than false.
                Matcher matcher = carrierAggregationPattern.matcher(state);
                if (matcher.find()) {
                    String result = matcher.group();
                    isUsingCarrierAggregation = result.contains("true");
                }
                return isUsingCarrierAggregation != null ? isUsingCarrierAggregation : null;
            case SS_UPDATE_TIME:
                return updateTime;
            case NETWORK_REGISTRATION_INFO:
                // getNetworkRegistrationInfoList needs API 30; on older levels the column is null.
                if (serviceState != null && SdkEnvironment.getInstance().isApi30OrHigher()) {
                    List<NetworkRegistrationInfo> networkRegistrationInfoList = serviceState.getNetworkRegistrationInfoList();

                    JSONArray networkRegistrationInfoArray = new JSONArray();

                    // Each registration becomes an object with seven keys. An entry whose put
                    // throws JSONException is dropped, and the rest are kept.
                    for ( NetworkRegistrationInfo info : networkRegistrationInfoList) {
                        try {
                            JSONObject infoJson = new JSONObject();
                            infoJson.put("domain", info.getDomain());
                            infoJson.put("transport_type", info.getTransportType());
                            infoJson.put("registration_state", info.isRegistered());
                            infoJson.put("roaming_type", info.isRoaming());
                            infoJson.put("access_network_technology", info.getAccessNetworkTechnology());
                            infoJson.put("available_services", info.getAvailableServices());
                            infoJson.put("cell_identity", info.getCellIdentity());
                            networkRegistrationInfoArray.put(infoJson);
                        } catch (JSONException ignored) {}
                    }
                    // For example, two registrations give "[{...},{...}]" and an empty list gives
                    // "[]".
                    return networkRegistrationInfoArray.toString();
                }
                return null;
            default:
                return null;
        }
    }
}
