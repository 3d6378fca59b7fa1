package app.measurement.sdk.internal.core.device;

/**
 * Device facts a speed test may pass on to its server selection.
 */
public interface DeviceInfo {
}
