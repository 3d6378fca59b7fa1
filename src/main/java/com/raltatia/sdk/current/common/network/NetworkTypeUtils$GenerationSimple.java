package com.raltatia.sdk.current.common.network;

/**
 * Reduced generation set with only out-of-service and 2G to 4G.
 */
public enum NetworkTypeUtils$GenerationSimple {
  OUT_OF_SERVICE, TWO_G, THREE_G, FOUR_G
}
