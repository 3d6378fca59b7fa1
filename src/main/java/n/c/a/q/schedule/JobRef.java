package n.c.a.q.schedule;

/**
 * No methods. WakeLoopTask casts its JobRef to JobState.
 */
public interface JobRef {
   
}
