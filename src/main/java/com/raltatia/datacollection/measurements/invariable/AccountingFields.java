/*
 * Resolves each AccountingField to a value on demand, drawing on several sources. UTM fields are
 * read from the oscontribution shared preferences, which storeInstallReferrer fills. Permissions
 * come from PermissionChecker, roaming from a fresh cell measurement and feature flags from the
 * config, each flag given as 0 or 1. Operator names, MCC/MNC and coordinates come from telephony
 * services and a location measurement, and the instance caches these so later calls can reuse
 * them. Until storeInstallReferrer has run, every UTM field reads as an empty string.
 */
package com.raltatia.datacollection.measurements.invariable;

import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.config.ConfigHolder;
import app.measurement.FinishListener;
import app.measurement.collect.CellInfoMeasurement;
import app.measurement.collect.LocationMeasurement2;
import sdk.core.app.permissions.PermissionChecker;
import sdk.core.app.sim.SimSupport;
import base.common.info.SdkInfo;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.SdkHelpers;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PermissionMeasurementResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import internal.sdk.common.current.core.SdkCore;
import lib.sdk.shared.current.common.data.DbField;

public class AccountingFields {

    /**
     * getFieldValue dispatches on ordinals 5 to 18, so the order of these constants is part of the
     * contract; version is what getVersionAdded reports.
     */
    public enum AccountingField implements DbField {
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),
        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),
        IS_NETWORK_ROAMING(3028000, Boolean.class),
        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),
        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class),
        TOS_GOOGLE_PLAY_SERVICES_VERSION(3033000, Integer.class);

        public final int version;
        public final Class type;

        AccountingField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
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
         * Replaced with a new result on every checkPermission call.
         */
        public PermissionMeasurementResult permissionResult;

        /**
         * A null here means the names are not loaded yet, so a null from the telephony service
         * leads to another load on the next request.
         */
        public String networkOperatorName;

        public String simOperatorName;

        /**
         * Holds the MCC followed by the MNC; it stays null when unavailable, and each request then
         * repeats the lookup.
         */
        public String mccMnc;

        /**
         * Shared by latitude and longitude, so both coordinates come from the same measurement.
         */
        public LocationMeasurementResult location;

        public final AccountingField[] utmFields = new AccountingField[]{AccountingField.UTM_SOURCE, AccountingField.UTM_MEDIUM, AccountingField.UTM_TERM, AccountingField.UTM_CONTENT, AccountingField.UTM_CAMPAIGN};

        /**
         * Used only for the contains check that routes UTM fields to shared preferences.
         */
        public final ArrayList<AccountingField> utmFieldList = new ArrayList<>(Arrays.asList(utmFields));

    /**
     * Returns null for null, 1 for true and 0 for false.
     */
    public static Integer booleanToInteger(Boolean bool) {
        if (bool == null) {
            return null;
        }
        return Integer.valueOf(bool.booleanValue() ? 1 : 0);
    }

    public Object getFieldValue(AccountingField field) {
        String operatorId;
        // UTM fields come from the stored install referrer
        if (this.utmFieldList.contains(field)) {
            String name = field.getName();
            // A missing key reads as the empty string rather than null.
            return AppContextHolder.appContext.getSharedPreferences("oscontribution", 0).getString(name, "");
        }
        int ordinal = field.ordinal();
        // Ordinals 5 to 7 check a named permission through checkPermission; ordinal 8 uses the
        // dedicated background-location helper.
        if (ordinal == 5) {
            return checkPermission("android.permission.READ_PHONE_STATE");
        } else if (ordinal == 6) {
            return checkPermission("android.permission.ACCESS_FINE_LOCATION");
        } else if (ordinal == 7) {
            return checkPermission("android.permission.ACCESS_COARSE_LOCATION");
        } else if (ordinal == 8) {
            return PermissionChecker.Holder.INSTANCE.getBackgroundLocationPermission();
        } else if (ordinal == 9) {
            // Performed again on every request, with nothing cached, and its result is read back
            // straight away.
            CellInfoMeasurement cellInfoMeasurement = new CellInfoMeasurement();
            cellInfoMeasurement.perform(null);
            CellInfoMeasurementResult result = (CellInfoMeasurementResult) cellInfoMeasurement.retrieveResult();
            Boolean bool = null;
            try {
                bool = (Boolean) result.getValue(CellInfoMeasurementResult.SaveableField.IS_NETWORK_ROAMING);
            } catch (ClassCastException | NullPointerException ignored) {
                bool = null;
            }
            return booleanToInteger(bool);
        } else if (ordinal == 10) {
            // A setting missing from the config counts as false, so the field reports 0.
            return booleanToInteger(ConfigHolder.getInstance().config.settings.optBoolean("core_enabled", false));
        } else if (ordinal == 11) {
            return booleanToInteger(ConfigHolder.getInstance().config.settings.optBoolean("speed_cell_enabled", false));
        } else if (ordinal == 12) {
            return booleanToInteger(ConfigHolder.getInstance().config.settings.optBoolean("speed_wifi_enabled", false));
        } else if (ordinal == 13) {
            if (this.networkOperatorName == null) {
                // Loads both operator names together, so a request for either field fills both
                // caches.
                loadOperatorNames();
            }
            return this.networkOperatorName;
        } else if (ordinal == 14) {
            if (this.simOperatorName == null) {
                loadOperatorNames();
            }
            return this.simOperatorName;
        } else if (ordinal == 15) {
            if (this.mccMnc == null) {
                SdkCore.getInstance();
                // Below API 24 the field is null, because
                // SubscriptionManager.getDefaultDataSubscriptionId requires API 24.
                if (Build.VERSION.SDK_INT < 24) {
                    return null;
                } else if (SimSupport.instance.isSupported()) {
                    try {
                        SubscriptionManager subs = (SubscriptionManager) AppContextHolder.appContext.getSystemService("telephony_subscription_service");
                        if (subs != null) {
                            SubscriptionInfo currentSubscriptionInfo = subs.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                            // The assignment inside the condition caches MCC followed by MNC, for
                            // example MCC 234 with MNC "05" gives "23405". The cache is cleared
                            // only when that text equals the word null.
                            if (!(currentSubscriptionInfo == null || (operatorId = (this.mccMnc = currentSubscriptionInfo.getMcc() + "" + mncOf(currentSubscriptionInfo))) == null || !operatorId.equals("null"))) {
                                this.mccMnc = null;
                            }
                        }
                    } catch (NoClassDefFoundError ignored) {
                    }
                }
            }
            return this.mccMnc;
        } else if (ordinal == 16) {
            LocationMeasurementResult locationResult = getLocation();
            // A result without a fix has no location; the field is then null.
            if (locationResult != null && locationResult.getLocation() != null) {
                return Double.valueOf(locationResult.getLocation().mLatitude);
            }
            return null;
        } else if (ordinal != 17) {
            // Ordinal 18 returns the Play services version and any unmapped ordinal returns null;
            // ordinal 17, the longitude, is handled in the else branch.
            return ordinal != 18 ? null : SdkInfo.googlePlayServicesVersion;
        } else {
            LocationMeasurementResult locationResult = getLocation();
            // A result without a fix has no location; the field is then null.
            if (locationResult != null && locationResult.getLocation() != null) {
                return Double.valueOf(locationResult.getLocation().mLongitude);
            }
            return null;
        }
    }

    /**
     * On API 29 and above, getMncString keeps leading zeros, so "05" stays "05". The older integer
     * getter gives "5", which would turn 234 and 05 into "2345".
     */
    private static String mncOf(SubscriptionInfo info) {
        if (Build.VERSION.SDK_INT >= 29 && info.getMncString() != null) {
            return info.getMncString();
        }
        return String.valueOf(info.getMnc());
    }

    /**
     * Measures only once per instance; a null result leaves the cache empty, so the next call
     * measures again.
     */
    public final LocationMeasurementResult getLocation() {
        if (this.location == null) {
            LocationMeasurement2 locationMeasurement = new LocationMeasurement2();
            locationMeasurement.perform(null);
            this.location = (LocationMeasurementResult) locationMeasurement.retrieveResult();
        }
        return this.location;
    }

    public final Object checkPermission(String permission) {
        // The listener list is created empty, so no listener is notified here
        CopyOnWriteArrayList<FinishListener> listeners = new CopyOnWriteArrayList<>();
        PermissionMeasurementResult result = new PermissionMeasurementResult();
        Iterator<FinishListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onFinished();
        }
        this.permissionResult = result;
        // The returned value comes only from the permission provider, not from the result object
        // built above.
        return PermissionChecker.Holder.INSTANCE.permissionProvider.checkPermission(permission);
    }

    public final void loadOperatorNames() {
        // Both names are read from one TelephonyManager so that they describe the same moment.
        TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.appContext.getSystemService("phone");
        this.networkOperatorName = telephonyManager.getNetworkOperatorName();
        this.simOperatorName = telephonyManager.getSimOperatorName();
    }

    /**
     * A null referrer stores nothing. Otherwise the full string is saved under
     * install_referrer_full, and each &-separated parameter is saved under the name of the field
     * that SdkHelpers.getAccountingField returns for it.
     */
    public void storeInstallReferrer(String referrer) {
        AccountingField field;
        if (referrer != null) {
            AppContextHolder.appContext.getSharedPreferences("oscontribution", 0).edit().putString("install_referrer_full", referrer).apply();
            for (String param : referrer.split("&")) {
                try {
                    field = SdkHelpers.getAccountingField(param);
                    // The value is everything after the first '='; for example "k=a=b" gives
                    // "a=b". With no '=', indexOf returns -1, so the whole parameter is stored.
                    String substring = param.substring(param.indexOf("=") + 1);
                    String name = field.getName();
                    AppContextHolder.appContext.getSharedPreferences("oscontribution", 0).edit().putString(name, substring).apply();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
