/*
 * Reports the current Wi-Fi connection, its DHCP lease and the matching scan result as named
 * columns. Nothing is captured up front. Each getValue case queries wifiInfoSource (connection
 * info or scan result) or dhcpSource (DHCP info) when it runs. It returns null when that source
 * gives null or when the API level is too low for the field. Both public source fields must be
 * assigned before getValue or fillContentValues is called, because every non-default case
 * dereferences one of them.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.concurrent.TimeUnit;

import app.sdk.helpers.AppContextHolder;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.collect.core.common.api.measurements.wifi.WifiInfoReader;
import sdk.collect.core.common.api.measurements.wifi.WifiScanner;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;
import sdk.collect.core.common.api.fields.Strings;

public class CurrentWifiMeasurementResult implements MeasurementResult {
    /**
     * Supplies the seven DHCP columns, DHCP_DNS1 through DHCP_SERVER_ADDR, through getDhcpInfo.
     */
    public WifiInfoReader dhcpSource;
    /**
     * Supplies every other column. getConnectionInfo backs the link fields and WF_LEVEL, and
     * getScanResult backs capabilities, the channel and venue fields and scan age. Its environment
     * field is touched before each API-level check.
     */
    public WifiScanner wifiInfoSource;

    @Override // sdk.collect.core.common.api.measurements.results.MeasurementResult
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * getValue switches on ordinal(), so constant order must match its case numbers. For example,
     * WF_RSSI is the sixth constant and is served by case 5. Adding or moving a constant without
     * renumbering the switch routes values to the wrong columns.
     */
    public enum SaveableField implements DbField {
        WF_BSSID(3000000, String.class),
        WF_FREQ(3000000, Integer.class),
        WF_SSID(3000000, String.class),
        WF_HIDDEN_SSID(3000000, Boolean.class),
        WF_LINK_SPD(3000000, Integer.class),
        WF_RSSI(3000000, Integer.class),
        WF_MAC_ADDRESS(3000000, String.class),
        WF_IP(3000000, Integer.class),
        WF_SUPPLICANT_STATE(3000000, String.class),
        DHCP_DNS1(3000000, Integer.class),
        DHCP_DNS2(3000000, Integer.class),
        DHCP_GATEWAY(3000000, Integer.class),
        DHCP_IP(3000000, Integer.class),
        DHCP_LEASE_DUR(3000000, Integer.class),
        DHCP_NETMASK(3000000, Integer.class),
        DHCP_SERVER_ADDR(3000000, Integer.class),
        WF_CAPABILITIES(3000000, String.class),
        WF_CENTER_FQ_0(3000000, Integer.class),
        WF_CENTER_FQ_1(3000000, Integer.class),
        WF_CHANNEL_WD(3000000, Integer.class),
        WF_FQ(3000000, Integer.class),
        WF_80211MC(3000000, Boolean.class),
        WF_PASSPOINT(3000000, Boolean.class),
        WF_LEVEL(3000000, Integer.class),
        WF_OPERATOR_NAME(3000000, String.class),
        WF_VENUE_NAME(3000000, String.class),
        WF_SCAN_AGE(3020000, Long.class);
        
        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override // lib.sdk.shared.current.common.data.DbField
        public String getName() {
            // The constant name is the column key, so renaming a constant changes where its value
            // is stored.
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

    @TargetApi(23)
    public Object getValue(DbField fieldSpec) {
        Integer rssi;
        ScanResult scanResult;
        int fieldValue;
        long nowMicros;
        switch (((SaveableField) fieldSpec).ordinal()) {
            case 0:
                // Each case fetches its own WifiInfo and keeps nothing between cases, so
                // fillContentValues asks for connection info at least once per connection column.
                WifiInfo bssidInfo = this.wifiInfoSource.getConnectionInfo();
                if (bssidInfo != null) {
                    return bssidInfo.getBSSID();
                }
                return null;
            case 1:
                WifiScanner frequencyScanner = this.wifiInfoSource;
                WifiInfo frequencyInfo = frequencyScanner.getConnectionInfo();
                if (frequencyInfo != null) {
                    SdkEnvironment frequencyEnvironment = frequencyScanner.environment;
                    frequencyEnvironment.apiLevel();
                    // getFrequency needs API 21; on older versions the column is null even while
                    // connected.
                    if (Build.VERSION.SDK_INT >= 21) {
                        return Integer.valueOf(frequencyInfo.getFrequency());
                    }
                }
                return null;
            case 2:
                WifiInfo ssidInfo = this.wifiInfoSource.getConnectionInfo();
                // Unlike the other connection cases, a missing WifiInfo does not short-circuit to
                // null. The null SSID is passed to Strings.orEmpty, and whatever that returns is
                // stored.
                return Strings.orEmpty(ssidInfo != null ? ssidInfo.getSSID() : null);
            case 3:
                WifiInfo hiddenSsidInfo = this.wifiInfoSource.getConnectionInfo();
                if (hiddenSsidInfo != null) {
                    return Boolean.valueOf(hiddenSsidInfo.getHiddenSSID());
                }
                return null;
            case 4:
                WifiInfo linkSpeedInfo = this.wifiInfoSource.getConnectionInfo();
                if (linkSpeedInfo != null) {
                    return Integer.valueOf(linkSpeedInfo.getLinkSpeed());
                }
                return null;
            case 5:
                WifiInfo rssiInfo = this.wifiInfoSource.getConnectionInfo();
                if (rssiInfo != null) {
                    return Integer.valueOf(rssiInfo.getRssi());
                }
                return null;
            case 6:
                WifiInfo macAddressInfo = this.wifiInfoSource.getConnectionInfo();
                if (macAddressInfo != null) {
                    return macAddressInfo.getMacAddress();
                }
                return null;
            case 7:
                WifiInfo ipAddressInfo = this.wifiInfoSource.getConnectionInfo();
                if (ipAddressInfo != null) {
                    // The IP address is stored as the int that WifiInfo returns, not as dotted
                    // text.
                    return Integer.valueOf(ipAddressInfo.getIpAddress());
                }
                return null;
            case 8:
                WifiInfo supplicantInfo = this.wifiInfoSource.getConnectionInfo();
                if (supplicantInfo != null) {
                    // The SupplicantState enum is stored by its toString form.
                    return supplicantInfo.getSupplicantState().toString();
                }
                return null;
            case 9:
                // DHCP cases 9 to 15 each fetch DhcpInfo again and box one of its int fields.
                // Addresses, netmask and lease duration are stored as those raw ints.
                DhcpInfo dhcpInfo = this.dhcpSource.getDhcpInfo();
                if (dhcpInfo != null) {
                    return Integer.valueOf(dhcpInfo.dns1);
                }
                return null;
            case 10:
                DhcpInfo dns2Dhcp = this.dhcpSource.getDhcpInfo();
                if (dns2Dhcp != null) {
                    return Integer.valueOf(dns2Dhcp.dns2);
                }
                return null;
            case 11:
                DhcpInfo gatewayDhcp = this.dhcpSource.getDhcpInfo();
                if (gatewayDhcp != null) {
                    return Integer.valueOf(gatewayDhcp.gateway);
                }
                return null;
            case 12:
                DhcpInfo ipDhcp = this.dhcpSource.getDhcpInfo();
                if (ipDhcp != null) {
                    return Integer.valueOf(ipDhcp.ipAddress);
                }
                return null;
            case 13:
                DhcpInfo leaseDhcp = this.dhcpSource.getDhcpInfo();
                if (leaseDhcp != null) {
                    return Integer.valueOf(leaseDhcp.leaseDuration);
                }
                return null;
            case 14:
                DhcpInfo netmaskDhcp = this.dhcpSource.getDhcpInfo();
                if (netmaskDhcp != null) {
                    return Integer.valueOf(netmaskDhcp.netmask);
                }
                return null;
            case 15:
                DhcpInfo serverDhcp = this.dhcpSource.getDhcpInfo();
                if (serverDhcp != null) {
                    return Integer.valueOf(serverDhcp.serverAddress);
                }
                return null;
            case 16:
                // Capabilities is the one scan-result field returned with no API-level check, so
                // it is non-null whenever a scan result exists.
                scanResult = this.wifiInfoSource.getScanResult();
                if (scanResult != null) {
                    return scanResult.capabilities;
                }
                return null;
            case 17:
                WifiScanner centerFreq0Scanner = this.wifiInfoSource;
                ScanResult centerFreq0Result = centerFreq0Scanner.getScanResult();
                if (centerFreq0Result != null) {
                    SdkEnvironment centerFreq0Environment = centerFreq0Scanner.environment;
                    centerFreq0Environment.apiLevel();
                    // Cases 17 to 22 read their scan-result field only on API 23 and up. Below
                    // that they return null even when a scan result exists.
                    if (Build.VERSION.SDK_INT >= 23) {
                        fieldValue = centerFreq0Result.centerFreq0;
                        return Integer.valueOf(fieldValue);
                    }
                }
                return null;
            case 18:
                WifiScanner centerFreq1Scanner = this.wifiInfoSource;
                ScanResult centerFreq1Result = centerFreq1Scanner.getScanResult();
                if (centerFreq1Result != null) {
                    SdkEnvironment centerFreq1Environment = centerFreq1Scanner.environment;
                    centerFreq1Environment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        fieldValue = centerFreq1Result.centerFreq1;
                        return Integer.valueOf(fieldValue);
                    }
                }
                return null;
            case 19:
                WifiScanner channelWidthScanner = this.wifiInfoSource;
                ScanResult channelWidthResult = channelWidthScanner.getScanResult();
                if (channelWidthResult != null) {
                    SdkEnvironment channelWidthEnvironment = channelWidthScanner.environment;
                    channelWidthEnvironment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        fieldValue = channelWidthResult.channelWidth;
                        return Integer.valueOf(fieldValue);
                    }
                }
                return null;
            case 20:
                WifiScanner scanFrequencyScanner = this.wifiInfoSource;
                ScanResult scanFrequencyResult = scanFrequencyScanner.getScanResult();
                if (scanFrequencyResult != null) {
                    SdkEnvironment scanFrequencyEnvironment = scanFrequencyScanner.environment;
                    scanFrequencyEnvironment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        fieldValue = scanFrequencyResult.frequency;
                        return Integer.valueOf(fieldValue);
                    }
                }
                return null;
            case 21:
                WifiScanner mcResponderScanner = this.wifiInfoSource;
                ScanResult mcResponderResult = mcResponderScanner.getScanResult();
                if (mcResponderResult != null) {
                    SdkEnvironment mcResponderEnvironment = mcResponderScanner.environment;
                    mcResponderEnvironment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        return Boolean.valueOf(mcResponderResult.is80211mcResponder());
                    }
                }
                return null;
            case 22:
                WifiScanner passpointScanner = this.wifiInfoSource;
                ScanResult passpointResult = passpointScanner.getScanResult();
                if (passpointResult != null) {
                    SdkEnvironment passpointEnvironment = passpointScanner.environment;
                    passpointEnvironment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        return Boolean.valueOf(passpointResult.isPasspointNetwork());
                    }
                }
                return null;
            case 23:
                WifiScanner levelScanner = this.wifiInfoSource;
                // The level comes from connection info, not the scan result. calculateSignalLevel
                // sorts the RSSI into 5 buckets, so the stored value ranges from 0 to 4, and
                // higher means stronger.
                if (levelScanner.getConnectionInfo() != null) {
                    WifiInfo levelInfo = levelScanner.getConnectionInfo();
                    if (levelInfo != null) {
                        rssi = Integer.valueOf(levelInfo.getRssi());
                    } else {
                        rssi = null;
                    }
                    return Integer.valueOf(WifiManager.calculateSignalLevel(rssi.intValue(), 5));
                }
                return null;
            case 24:
                WifiScanner operatorNameScanner = this.wifiInfoSource;
                ScanResult operatorNameResult = operatorNameScanner.getScanResult();
                if (operatorNameResult != null) {
                    SdkEnvironment operatorNameEnvironment = operatorNameScanner.environment;
                    operatorNameEnvironment.apiLevel();
                    // Venue name in case 25 follows the same API-23 gate and null handling.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // operatorFriendlyName and venueName are CharSequence fields turned into
                        // Strings; either may be null, which is reported as null.
                        return operatorNameResult.operatorFriendlyName != null ? operatorNameResult.operatorFriendlyName.toString() : null;
                    }
                }
                return null;
            case 25:
                WifiScanner venueNameScanner = this.wifiInfoSource;
                ScanResult venueNameResult = venueNameScanner.getScanResult();
                if (venueNameResult != null) {
                    SdkEnvironment venueNameEnvironment = venueNameScanner.environment;
                    venueNameEnvironment.apiLevel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        return venueNameResult.venueName != null ? venueNameResult.venueName.toString() : null;
                    }
                }
                return null;
            case 26:
                WifiScanner scanAgeScanner = this.wifiInfoSource;
                ScanResult scanAgeResult = scanAgeScanner.getScanResult();
                if (scanAgeResult != null) {
                    SdkEnvironment scanAgeEnvironment = scanAgeScanner.environment;
                    scanAgeEnvironment.apiLevel();
                    // Below API 17 the scan-age case returns null.
                    if (Build.VERSION.SDK_INT >= 17) {
                        SdkEnvironment clockEnvironment = SdkEnvironment.getInstance();
                        clockEnvironment.apiLevel();
                        if (Build.VERSION.SDK_INT >= 17) {
                            // ScanResult.timestamp counts microseconds since boot, so the current
                            // elapsed time is converted to microseconds first. For example,
                            // elapsedRealtimeNanos of 10,000,000,000 becomes 10,000,000
                            // microseconds.
                            nowMicros = TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
                        } else {
                            nowMicros = TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
                        }
                        // With a timestamp of 9,500,000, the age is 10,000,000 minus 9,500,000,
                        // which is 500,000 microseconds, or half a second.
                        return Long.valueOf(nowMicros - scanAgeResult.timestamp);
                    }
                }
                return null;
            // Unreachable for the 27 current constants (ordinals 0 to 26). A constant appended
            // without a new case would be stored as null.
            default:
                return null;
        }
    }

    @Override // sdk.collect.core.common.api.measurements.results.MeasurementResult
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Every column goes through getValue, so the sources are queried separately for each
        // column. Each constant is offered to AppContextHolder.putValue with its value, null
        // included, and the same ContentValues instance is returned.
        for (SaveableField saveableField : SaveableField.values()) {
            AppContextHolder.putValue(contentValues, saveableField.getName(), getValue(saveableField));
        }
        return contentValues;
    }
}
