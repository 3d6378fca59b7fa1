package core.collection.sdk.schedules;

/**
 * The monitor class of the REFRESH_BASE_ROUTINES event, which is raised by the SDK itself.
 */
public abstract class BaseRoutinesRefresher implements DialogHost {
}
