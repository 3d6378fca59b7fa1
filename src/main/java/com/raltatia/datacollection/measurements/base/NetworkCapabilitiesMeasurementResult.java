/*
 * Writes a snapshot of a network's capabilities and transports, plus its link bandwidth values, as
 * one row of boolean and integer database values. All data comes from capabilitySource at fill
 * time. Each capability column calls getCapability and each transport column calls getTransport,
 * passing an Android API level from Build.VERSION_CODES together with a NetworkCapabilities
 * constant. The two bandwidth columns read the NetworkCapabilities object directly. The source
 * field is transient and is never assigned in this class, so it has to be set before
 * fillContentValues runs.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import internal.sdk.common.current.core.data.sources.network.NetworkCapabilitySource;
import lib.sdk.shared.current.common.data.DbField;

import static android.net.NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL;
import static android.net.NetworkCapabilities.NET_CAPABILITY_CBS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_DUN;
import static android.net.NetworkCapabilities.NET_CAPABILITY_EIMS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_FOREGROUND;
import static android.net.NetworkCapabilities.NET_CAPABILITY_FOTA;
import static android.net.NetworkCapabilities.NET_CAPABILITY_IA;
import static android.net.NetworkCapabilities.NET_CAPABILITY_IMS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_MMS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN;
import static android.net.NetworkCapabilities.NET_CAPABILITY_RCS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_SUPL;
import static android.net.NetworkCapabilities.NET_CAPABILITY_TRUSTED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_WIFI_P2P;
import static android.net.NetworkCapabilities.NET_CAPABILITY_XCAP;
import static android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_LOWPAN;
import static android.net.NetworkCapabilities.TRANSPORT_VPN;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE;

public class NetworkCapabilitiesMeasurementResult implements MeasurementResult, Serializable {

    /**
     * Not serialized; a deserialized instance has it null until it is reassigned, and
     * fillContentValues dereferences it for every column.
     */
    public transient NetworkCapabilitySource capabilitySource;


    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return null;
    }

    /**
     * Constant names are the column keys; the boolean columns share one version-added value, and
     * the two bandwidth columns carry a different one.
     */
    public enum SaveableField implements DbField {

        /**
         * Each boolean constant is tied in fillContentValues to one NetworkCapabilities constant;
         * for example, NC_IS_FOREGROUND_APPS reads NET_CAPABILITY_FOREGROUND.
         */
        NC_IS_CAPTIVE_PORTAL(3040000, Boolean.class),
        NC_IS_CBS_AVAILABLE(3040000, Boolean.class),
        NC_IS_DUN_AVAILABLE(3040000, Boolean.class),
        NC_IS_EIMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_FOREGROUND_APPS(3040000, Boolean.class),
        NC_IS_FOTA_AVAILABLE(3040000, Boolean.class),
        NC_IS_IA_AVAILABLE(3040000, Boolean.class),
        NC_IS_IMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_INTERNET_AVAILABLE(3040000, Boolean.class),
        NC_IS_MMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_RCS_AVAILABLE(3040000, Boolean.class),
        NC_IS_SUPL_AVAILABLE(3040000, Boolean.class),
        NC_IS_WIFI_P2P_AVAILABLE(3040000, Boolean.class),
        NC_IS_XCAP_AVAILABLE(3040000, Boolean.class),

        /**
         * No value is inverted here; each NOT_* column receives whatever getCapability returns for
         * the NOT_* constant of the same name.
         */
        NC_IS_NOT_CONGESTED(3040000, Boolean.class),
        NC_IS_NOT_METERED(3040000, Boolean.class),
        NC_IS_NOT_RESTRICTED(3040000, Boolean.class),
        NC_IS_NOT_ROAMING(3040000, Boolean.class),
        NC_IS_NOT_SUSPENDED(3040000, Boolean.class),
        NC_IS_NOT_VPN(3040000, Boolean.class),
        NC_IS_TRUSTED(3040000, Boolean.class),
        NC_IS_VALIDATED(3040000, Boolean.class),

        /**
         * Transport columns are read through getTransport rather than getCapability.
         */
        NC_IS_TRANSPORT_BLUETOOTH(3040000, Boolean.class),
        NC_IS_TRANSPORT_CELLULAR(3040000, Boolean.class),
        NC_IS_TRANSPORT_ETHERNET(3040000, Boolean.class),
        NC_IS_TRANSPORT_LOWPAN(3040000, Boolean.class),
        NC_IS_TRANSPORT_VPN(3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI(3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI_AWARE(3040000, Boolean.class),

        /**
         * These are Integer columns, unlike the Boolean ones above, and they are filled from the
         * NetworkCapabilities object itself.
         */
        NC_DOWNSTREAM_BANDWIDTH_KBPS(3075000, Integer.class),
        NC_UPSTREAM_BANDWIDTH_KBPS(3075000, Integer.class),
        ;

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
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


    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        // Loop order follows enum declaration order; each iteration starts with toSave as null, so
        // a constant without a case is written as null.
        for (SaveableField field : SaveableField.values()) {
            String key = field.getName();
            Object toSave = null;

            switch (field) {
                // Most capability lookups pass Build.VERSION_CODES.M as the level argument.
                case NC_IS_CAPTIVE_PORTAL:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_CAPTIVE_PORTAL
                    );
                    break;
                case NC_IS_CBS_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_CBS
                    );
                    break;
                case NC_IS_DUN_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_DUN
                    );
                    break;
                case NC_IS_EIMS_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_EIMS
                    );
                    break;
                case NC_IS_FOREGROUND_APPS:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_FOREGROUND
                    );
                    break;
                case NC_IS_FOTA_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_FOTA
                    );
                    break;
                case NC_IS_IA_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_IA
                    );
                    break;
                case NC_IS_IMS_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_IMS
                    );
                    break;
                case NC_IS_INTERNET_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_INTERNET
                    );
                    break;
                case NC_IS_MMS_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_MMS
                    );
                    break;
                case NC_IS_RCS_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_RCS
                    );
                    break;
                case NC_IS_SUPL_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_SUPL
                    );
                    break;
                case NC_IS_WIFI_P2P_AVAILABLE:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_WIFI_P2P
                    );
                    break;
                case NC_IS_XCAP_AVAILABLE:
                    toSave =  capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_XCAP
                    );
                    break;
                // Passes level P instead of M. NC_IS_NOT_ROAMING and NC_IS_NOT_SUSPENDED do the
                // same, while NC_IS_NOT_METERED, NC_IS_NOT_RESTRICTED and NC_IS_NOT_VPN stay at M.
                case NC_IS_NOT_CONGESTED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.P,
                            NET_CAPABILITY_NOT_CONGESTED
                    );
                    break;
                case NC_IS_NOT_METERED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_NOT_METERED
                    );
                    break;
                case NC_IS_NOT_RESTRICTED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_NOT_RESTRICTED
                    );
                    break;
                case NC_IS_NOT_ROAMING:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.P,
                            NET_CAPABILITY_NOT_ROAMING
                    );
                    break;
                case NC_IS_NOT_SUSPENDED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.P,
                            NET_CAPABILITY_NOT_SUSPENDED
                    );
                    break;
                case NC_IS_NOT_VPN:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_NOT_VPN
                    );
                    break;
                // NC_IS_TRUSTED and NC_IS_VALIDATED sit in the second block of the enum but pass
                // level M, like the first block.
                case NC_IS_TRUSTED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_TRUSTED
                    );
                    break;
                case NC_IS_VALIDATED:
                    toSave = capabilitySource.getCapability(
                            Build.VERSION_CODES.M,
                            NET_CAPABILITY_VALIDATED
                    );
                    break;
                // Transport lookups pass level M, except LOWPAN and WIFI_AWARE below.
                case NC_IS_TRANSPORT_BLUETOOTH:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.M,
                            TRANSPORT_BLUETOOTH
                    );
                    break;
                case NC_IS_TRANSPORT_CELLULAR:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.M,
                            TRANSPORT_CELLULAR
                    );
                    break;
                case NC_IS_TRANSPORT_ETHERNET:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.M,
                            TRANSPORT_ETHERNET
                    );
                    break;
                // Passes O_MR1 here rather than M.
                case NC_IS_TRANSPORT_LOWPAN:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.O_MR1,
                            TRANSPORT_LOWPAN
                    );
                    break;
                case NC_IS_TRANSPORT_VPN:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.M,
                            TRANSPORT_VPN
                    );
                    break;
                case NC_IS_TRANSPORT_WIFI:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.M,
                            TRANSPORT_WIFI
                    );
                    break;
                // Passes O here rather than M.
                case NC_IS_TRANSPORT_WIFI_AWARE:
                    toSave = capabilitySource.getTransport(
                            Build.VERSION_CODES.O,
                            TRANSPORT_WIFI_AWARE
                    );
                    break;
                case NC_DOWNSTREAM_BANDWIDTH_KBPS:
                    // When the source returns no NetworkCapabilities, the column is saved as null
                    // rather than 0; otherwise the int value is boxed to Integer, so 50000 is
                    // saved as 50000.
                    NetworkCapabilities networkCapabilities =
                            capabilitySource.getNetworkCapabilities();
                    toSave = networkCapabilities != null
                            ? networkCapabilities.getLinkDownstreamBandwidthKbps()
                            : null;
                    break;
                case NC_UPSTREAM_BANDWIDTH_KBPS:
                    // Needs a name other than networkCapabilities because all cases of a switch
                    // share one scope, and the previous case already declares that variable.
                    NetworkCapabilities netCaps =
                            capabilitySource.getNetworkCapabilities();
                    toSave = netCaps != null
                            ? netCaps.getLinkUpstreamBandwidthKbps()
                            : null;
                    break;

            }
            // Each lookup result is written as returned; this method does no mapping of null
            // values itself.
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }
}
