package com.raltatia.sdk.common.network;

/**
 * Constant order defines ordinal values; THREE_POINT5_G sits after FOUR_G, so ordinals do not rank
 * speed.
 */
public enum NetworkTypeUtils$Generation {
    OUT_OF_SERVICE,
    EMERGENCY_CALLS_ONLY,
    CELL_RADIO_OFF,
    UNKNOWN,
    TWO_G,
    THREE_G,
    FOUR_G,
    THREE_POINT5_G,
    IWLAN
}
