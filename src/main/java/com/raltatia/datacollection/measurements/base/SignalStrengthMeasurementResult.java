/*
 * Converts an Android SignalStrength snapshot into thirteen columns. A caller sets signalStrength,
 * networkType and timestamp, then fillContentValues asks getFieldValue for each constant. CDMA,
 * EVDO and GSM values come from public getters. The four LTE values are read only when networkType
 * is LTE, through reflection that tries several method names in turn. A null signalStrength makes
 * every column null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.util.concurrent.ExecutorService;

import app.sdk.helpers.AppContextHolder;
import sdk.core.app.permissions.PermissionChecker;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;
import sdk.core.common.current.environment.telephony.SignalStrengthHelper;

/**
 * This holds the result of a measurement. It holds the result information. Also has functions
 * related to persisting the result within a class whose reference is provided to calling
 * class.
 */
public class SignalStrengthMeasurementResult implements MeasurementResult {
    /**
     * Compared with TelephonyManager.NETWORK_TYPE_LTE; any other value leaves the four LTE columns
     * null.
     */
    public int networkType;
    /**
     * Written as given to SIGNAL_STRENGTH_TIME, and only when signalStrength is non-null.
     */
    public long timestamp;

    public final Object lock = new Object();
    public ExecutorService executor;

    public SignalStrength signalStrength;
    /**
     * Created with every instance, using whatever AppContextHolder.appContext holds at
     * construction time.
     */
    public SignalStrengthHelper strengthHelper = new SignalStrengthHelper(AppContextHolder.appContext,
            PermissionChecker.Holder.INSTANCE, SdkEnvironment.getInstance());


    public enum SaveableField implements DbField {

        CDMA_DBM(3000000, Integer.class),
        CDMA_ECIO(3000000, Integer.class),
        EVDO_DBM(3000000, Integer.class),
        EVDO_ECIO(3000000, Integer.class),
        EVDO_SNR(3000000, Integer.class),
        GSM_BIT_ERROR_RATE(3000000, Integer.class),
        GSM_SIGNAL_STRENGTH(3000000, Integer.class),
        LTE_RSRP(3000000, Integer.class),
        LTE_RSRQ(3000000, Integer.class),
        LTE_RSSNR(3000000, Integer.class),
        LTE_CQI(3012000, Integer.class),
        SIGNAL_STRENGTH_STRING(3059000, String.class),
        SIGNAL_STRENGTH_TIME(3059000, Time.class),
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

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    // Returns the result of the first of the named SignalStrength methods that can be invoked
    public final Integer invokeFirstMethod(String[] methodNames, Object invokeObject, Integer defaultValue) {
        // Tries the names in order and returns the first call that succeeds; a lookup or
        // invocation failure moves on to the next name, and null is returned when all fail. For
        // example, if getLteRsrp is absent but getHtcLteRsrp exists, the second name's value is
        // returned.
        for(String methodName : methodNames) {
            try {
                // getMethod finds only public methods that take no parameters, including inherited
                // ones, and matches names case-sensitively.
                Method invMethod = Class.forName("android.telephony.SignalStrength").getMethod(methodName);
                // invoke boxes an int return value, so the cast succeeds for int getters.
                return (Integer) invMethod.invoke(invokeObject);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                    ClassNotFoundException | NoClassDefFoundError ignored) {
                // this method failed, so move on to the next
            }
        }
        return null;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {

        for (SaveableField field : SaveableField.values()) {

            String fieldName = field.getName();
            Object fieldValueObject = getFieldValue(field);
            AppContextHolder.putValue(contentValues, fieldName, fieldValueObject);
        }


        return contentValues;
    }

    public Object getFieldValue(DbField field) {
        // Returning here also skips SIGNAL_STRENGTH_STRING and SIGNAL_STRENGTH_TIME, so timestamp
        // is not written without a snapshot.
        if (signalStrength == null) {
            // don't try to return anything if we can't get a SignalStrength
            return null;
        }
        switch ((SaveableField) field) {
            case CDMA_DBM:
                return signalStrength.getCdmaDbm();
            case CDMA_ECIO:
                return signalStrength.getCdmaEcio();
            case EVDO_DBM:
                return signalStrength.getEvdoDbm();
            case EVDO_ECIO:
                return signalStrength.getEvdoEcio();
            case EVDO_SNR:
                return signalStrength.getEvdoSnr();
            case GSM_BIT_ERROR_RATE:
                return signalStrength.getGsmBitErrorRate();
            case GSM_SIGNAL_STRENGTH:
                return signalStrength.getGsmSignalStrength();
            case LTE_RSRP:
                // For example, with an LTE network type the three RSRP names are tried, while any
                // other type breaks out to the final null.
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    String[] rsrpMethodNames = {"getLteRsrp", "getHtcLteRsrp", "getLteRSRP"};
                    return invokeFirstMethod(rsrpMethodNames, signalStrength, null);
                }
                break;
            case LTE_RSRQ:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    String[] rsrqMethodNames = {"getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"};
                    return invokeFirstMethod(rsrqMethodNames, signalStrength, null);
                }
                break;
            case LTE_RSSNR:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    String[] rsrqMethodNames = {"getLteRssnr", "getLteSnr", "getLteRSSNR"};
                    return invokeFirstMethod(rsrqMethodNames, signalStrength, null);
                }
                break;
            case LTE_CQI:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    // The two names differ only in case, which matters because reflection lookup
                    // is case-sensitive.
                    String[] rsrqMethodNames = {"getLteCqi", "getltecqi"};
                    return invokeFirstMethod(rsrqMethodNames, signalStrength, null);
                }
                break;
            case SIGNAL_STRENGTH_STRING:
                // The early return guarantees a non-null snapshot here, so this is always its
                // toString text.
                return signalStrength != null ? signalStrength.toString() : "";
            case SIGNAL_STRENGTH_TIME:
                return timestamp;
        }
        // Reached by the four LTE cases when the network type is not LTE.
        return null;
    }
}
