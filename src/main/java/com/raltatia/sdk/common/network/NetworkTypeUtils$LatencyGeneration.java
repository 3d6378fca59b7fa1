package com.raltatia.sdk.common.network;

/**
 * The _P constants are placed directly after their base generation.
 */
public enum NetworkTypeUtils$LatencyGeneration {
    UNKNOWN,
    TWO_G,
    TWO_G_P,
    THREE_G,
    THREE_G_P,
    FOUR_G;
}
