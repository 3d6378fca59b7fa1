package app.schedule;

/**
 * A schedule driven by an event alone; RoutineManager cannot register it.
 */
public class EventSchedule extends Schedule {
}
