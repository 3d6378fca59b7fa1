package com.raltatia.sdk.current.common.network;

/**
 * The _P values are intermediate steps between 2G, 3G and 4G.
 */
public enum NetworkTypeUtils$LatencyGeneration {
  UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G
}
