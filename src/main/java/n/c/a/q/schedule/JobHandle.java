package n.c.a.q.schedule;

/**
 * No methods. WakeLoopTask casts its JobHandle to PeriodicJobBinding.
 */
public interface JobHandle {
   
}
