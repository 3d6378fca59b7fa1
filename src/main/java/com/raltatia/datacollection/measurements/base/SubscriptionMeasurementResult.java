/*
 * Captures SIM subscription state when constructed and writes it as a row of columns. The
 * constructor asks the SubscriptionProvider for a source and records the active subscription count
 * plus each subscription's MCC/MNC as a JSON array string. On API 22 or later it also records the
 * default subscription's info and ID. fillContentValues reads those fields and, on API 24 or
 * later, compares the stored ID with the platform's current default, voice, data and SMS
 * subscription IDs. Those four flags therefore reflect the defaults when the row is written, not
 * when the object was built.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.ArrayList;
import java.util.List;

import app.sdk.helpers.AppContextHolder;
import sdk.core.app.sim.SimSupport;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;
import sdk.core.common.current.environment.model.SubscriptionInfo;
import sdk.core.common.current.environment.model.SubscriptionProvider;
import sdk.core.common.current.environment.model.SubscriptionSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionMeasurementResult
        implements MeasurementResult {
    /**
     * Stays 0 when no source is returned, telephony is unsupported, or the source's SIM support
     * reports unsupported.
     */
    public int activeSubscriptionCount;
    /**
     * Null unless at least one subscription was listed; fillContentValues writes null as an empty
     * string.
     */
    public String mccMncList;

    public SubscriptionInfo subscriptionInfo;
    /**
     * Null below API 22 or when no default info is found; the four default-SIM flags are computed
     * only when it is set.
     */
    public Integer subscriptionId;

    @SuppressLint("NewApi")
    public SubscriptionMeasurementResult(SubscriptionProvider subscriptionSource,
                                         TelephonyManager tm) {
        Context context = AppContextHolder.appContext;
        SubscriptionSource source = subscriptionSource.getSource(context);
        // Subscriptions are read only when there is a source and telephony is supported; otherwise
        // the count and list keep their initial values.
        if (source != null && SimSupport.instance.telephony.isSupported()) {
            activeSubscriptionCount = ((SimSupport) source.simSupport).isSupported()
                    ? source.subscriptionManager.getActiveSubscriptionInfoCount() : 0;
            List<SubscriptionInfo> infos = source.getSubscriptions();
            ArrayList<String> mccMncList = new ArrayList<>();
            for (SubscriptionInfo info : infos) {
                // Each entry joins mcc and mnc with no separator, so two SIMs could give the list
                // ["310260","23415"].
                mccMncList.add("" + info.mcc + info.mnc);
            }
            if (mccMncList.size() > 0) {
                this.mccMncList = new JSONArray(mccMncList).toString();
            }
        }

        // Throws a NullPointerException when no SdkEnvironment instance exists. This check runs
        // even when the source was null.
        if (SdkEnvironment.getInstance() == null) {
            throw null;
        }
        if (Build.VERSION.SDK_INT >= 22) {
            // The passed TelephonyManager is used only for this default-info lookup.
            subscriptionInfo = subscriptionSource.getDefaultInfo(context, tm);
            if (subscriptionInfo != null) {
                subscriptionId = subscriptionInfo.subscriptionId;
            }
        }
    }

    /**
     * Returns true on API 24 (N) or later. Like the constructor, it throws a NullPointerException
     * when no SdkEnvironment instance exists, and it runs for every default-SIM case in
     * fillContentValues.
     */
    public static boolean isNougatOrLater() {
        if (SdkEnvironment.getInstance() == null) {
            throw null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        Object value;
        DbField field;

        for (SaveableField fieldEnum : SaveableField.values()) {
            value = null;
            field = fieldEnum;

            switch (fieldEnum) {
                case SB_ACTIVE_COUNT:
                    value = this.activeSubscriptionCount;
                    break;
                case SB_MCCMNC_LIST:
                    String list = this.mccMncList;
                    value = list != null ? list : "";
                    break;
                case SB_ID:
                    value = this.subscriptionId;
                    break;
                case SB_IS_DEFAULT_SIM:
                    if (isNougatOrLater() && this.subscriptionId != null) {
                        // The comparison unboxes subscriptionId, so numeric IDs are compared: a
                        // stored ID of 2 with a current default of 2 writes true. Below API 24, or
                        // when there is no ID, the column stays null.
                        value = SubscriptionManager.getDefaultSubscriptionId() == this.subscriptionId;
                    }
                    break;
                case SB_IS_VOICE_SIM:
                    if (isNougatOrLater() && this.subscriptionId != null) {
                        value = SubscriptionManager.getDefaultVoiceSubscriptionId() == this.subscriptionId;
                    }
                    break;
                case SB_IS_DATA_SIM:
                    if (isNougatOrLater() && this.subscriptionId != null) {
                        value = SubscriptionManager.getDefaultDataSubscriptionId() == this.subscriptionId;
                    }
                    break;
                case SB_IS_SMS_SIM:
                    if (isNougatOrLater() && this.subscriptionId != null) {
                        value = SubscriptionManager.getDefaultSmsSubscriptionId() == this.subscriptionId;
                    }
                    break;
                case SB_DATA_ROAMING:
                    // Each column read from subscriptionInfo stays null when no default info was
                    // found.
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.dataRoaming;
                    break;
                case SB_CARRIER_NAME:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.carrierName;
                    break;
                case SB_DISPLAY_NAME:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.displayName;
                    break;
                case SB_NETWORK_ID:
                    if (this.subscriptionInfo == null) break;
                    // Built like the list entries, so mcc 310 and mnc 260 give "310260".
                    value = "" + this.subscriptionInfo.mcc + this.subscriptionInfo.mnc;
                    break;
                case SB_SLOT_INDEX:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.slotIndex;
                    break;
                case SB_CARD_ID:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.cardId;
                    break;
                case SB_IS_EMBEDDED:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.isEmbedded;
                    break;
                case SB_ACTIVE_DATA_ID:
                    if (this.subscriptionInfo == null) break;
                    value = this.subscriptionInfo.activeDataId;
                    break;
            }

            AppContextHolder.putValue(values, field.getName(), value);
        }
        return values;
    }

    public enum SaveableField implements DbField {
        SB_ACTIVE_COUNT(Integer.class),
        SB_MCCMNC_LIST(JSONObject.class),
        SB_ID(Integer.class, 3021000),
        SB_IS_DEFAULT_SIM(Boolean.class, 3021000),
        SB_IS_VOICE_SIM(Boolean.class, 3021000),
        SB_IS_DATA_SIM(Boolean.class, 3021000),
        SB_IS_SMS_SIM(Boolean.class, 3021000),
        SB_DATA_ROAMING(Integer.class, 3021000),
        SB_CARRIER_NAME(String.class, 3021000),
        SB_DISPLAY_NAME(String.class, 3021000),
        SB_NETWORK_ID(String.class, 3021000),
        SB_SLOT_INDEX(Integer.class, 3021000),
        SB_CARD_ID(Integer.class, 3054000),
        SB_IS_EMBEDDED(Boolean.class, 3056000),
        SB_ACTIVE_DATA_ID(Integer.class, 3076000);


        public final Class type;
        public final int version;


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
