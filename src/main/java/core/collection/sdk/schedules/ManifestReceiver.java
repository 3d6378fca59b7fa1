package core.collection.sdk.schedules;

/**
 * Marks the monitors that are receivers declared in the manifest.
 */
public interface ManifestReceiver {
}
