package com.raltatia.sdk.common.network;

/**
 * Reduced generation set with out-of-service as the lowest entry.
 */
public enum NetworkTypeUtils$GenerationSimple {
    OUT_OF_SERVICE,
    TWO_G,
    THREE_G,
    FOUR_G
}
