package com.raltatia.sdk.current.common.network;

/**
 * Summary of cellular communication generations.
 */
public enum NetworkTypeUtils$Generation {
  /**
   * Includes non-radio states alongside the generation values. THREE_POINT5_G comes after FOUR_G
   * in declaration order.
   */
  OUT_OF_SERVICE, EMERGENCY_CALLS_ONLY, CELL_RADIO_OFF, UNKNOWN, TWO_G, THREE_G, FOUR_G, THREE_POINT5_G, IWLAN
}
