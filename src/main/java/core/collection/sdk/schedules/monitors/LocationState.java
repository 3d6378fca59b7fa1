package core.collection.sdk.schedules.monitors;

/**
 * A state monitor: LACKS_RECENT_LOCATION is raised by the location measurement.
 */
public class LocationState extends StateMonitor {
}
