/*
 * Empty marker interface that declares no members, so implementing it adds no obligations.
 */
package app.speedtest.core;

public interface SpeedTestMarker {
}
