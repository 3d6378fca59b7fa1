package app.schedule;

/**
 * A schedule that repeats every period ms.
 */
public class PeriodicSchedule extends Schedule {

    public long period;
}
