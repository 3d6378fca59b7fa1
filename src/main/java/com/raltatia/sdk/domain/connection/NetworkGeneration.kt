/*
 * Lists the network generations a connection can have, including UNKNOWN.
 */
package com.raltatia.sdk.domain.connection

enum class NetworkGeneration {
  TWO_G, THREE_G, FOUR_G, FIVE_G, IWLAN, UNKNOWN
  ;

  companion object
}
