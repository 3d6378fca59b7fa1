package com.raltatia.sdk.current.common.network;

import android.telephony.TelephonyManager;

public class NetworkTypeUtils {
    /**
     * Coarse generation of a TelephonyManager network type, as TWO, THREE, FOUR or FIVENSA (NR);
     * any other type gives UNKNOWN.
     */
    public static Generation getGenerationSimple(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Generation.TWO;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Generation.THREE;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Generation.FOUR;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Generation.FIVENSA;
            default:
                return Generation.UNKNOWN;
        }
    }

    /**
     * Cell radio family that a cell info record reports.
     */
    public enum CellInfoType {
        WCDMA,
        CDMA,
        GSM,
        UNKNOWN,
        LTE
    }

    /**
     * Constant order defines ordinal values; THREE_POINT5_G sits after FOUR_G, so ordinals do not rank
     * speed.
     * TWO to FIVENSA are the coarse values of getGenerationSimple.
     */
    public enum Generation {
        OUT_OF_SERVICE,
        EMERGENCY_CALLS_ONLY,
        CELL_RADIO_OFF,
        UNKNOWN,
        TWO_G,
        THREE_G,
        FOUR_G,
        THREE_POINT5_G,
        IWLAN,
        TWO,
        THREE,
        FOUR,
        FIVENSA
    }

    /**
     * Reduced generation set with out-of-service as the lowest entry.
     */
    public enum GenerationSimple {
        OUT_OF_SERVICE,
        TWO_G,
        THREE_G,
        FOUR_G
    }

    /**
     * The _P constants are placed directly after their base generation.
     */
    public enum LatencyGeneration {
        UNKNOWN,
        TWO_G,
        TWO_G_P,
        THREE_G,
        THREE_G_P,
        FOUR_G;
    }

    /**
     * Radio family used to read signal strength values.
     */
    public enum StrengthType {
        UNKNOWN,
        EVDO,
        GSM,
        CDMA,
        WCDMA,
        LTE
    }
}
