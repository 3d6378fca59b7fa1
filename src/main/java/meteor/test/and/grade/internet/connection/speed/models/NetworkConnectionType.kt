/*
 * Network kinds: Wi-Fi, mobile, or no connection at all.
 */
package meteor.test.and.grade.internet.connection.speed.models

enum class NetworkConnectionType {
  WIFI,
  MOBILE,
  NONE,
}
