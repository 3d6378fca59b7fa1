package n.c.a.q.schedule;

/**
 * Has no fields or methods, so nothing here depends on it.
 */
public class ScheduleStub {
}
