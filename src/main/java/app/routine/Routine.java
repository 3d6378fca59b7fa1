/*
 * Holds a named unit of work: its measurement, schedule, interrupters and save flag. Instances
 * come only from the nested Builder, which copies the routine name into IntervalSchedule and
 * OneShotRoutine schedules and throws NullPointerException for a null measurement or schedule.
 * Identity depends on name and save alone.
 */
package app.routine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.interrupt.Interrupter;
import app.measurement.contracts.Measurement;
import app.schedule.IntervalSchedule;
import app.schedule.OneShotRoutine;
import app.schedule.Schedule;

/**
 * Encapsulation of a software unit to perform some processing work.
 */
public class Routine implements Serializable {

    public final boolean save;
    public final String name;
    public final Measurement measurement;
    public final Schedule schedule;
    /**
     * Not final, and the constructor stores the builder's own list, so interrupters added to the
     * builder after build() also show up here.
     */
    public List<Interrupter> interrupters;

    private Routine(Builder builder) {
        name = builder.name;
        measurement = builder.measurement;
        schedule = builder.schedule;
        interrupters = builder.interrupters;
        save = builder.save;
    }

    /**
     * Compares only save and name, so routines that differ in measurement, schedule or
     * interrupters are still equal; hashCode uses the same two fields, keeping both consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Routine routine = (Routine) o;

        if (save != routine.save) return false;
        return name != null ? name.equals(routine.name) : routine.name == null;
    }

    @Override
    public int hashCode() {
        // Example: save true and name null gives 31 * 1 + 0 = 31.
        int result = (save ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Routine{");
        sb.append("save=").append(save);
        sb.append(", name='").append(name);
        sb.append(", measurement=").append(measurement);
        sb.append(", schedule=").append(schedule);
        sb.append(", interrupters=").append(interrupters);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Collects the parts of a {@link Routine} before building it.
     */
    public static class Builder {

        public final List<Interrupter> interrupters = new ArrayList<>();
        public Measurement measurement;
        public Schedule schedule;
        /**
         * Defaults to true; RoutineScheduler.scheduleRoutine sets it false, and because save is
         * part of equals such a routine never equals a saved one of the same name.
         */
        public boolean save = true;
        public String name;

        public Builder() {
        }


        /** Build routine from passed parameters */
        public Routine build() {
            // The schedule is renamed before the null checks, so a build that then throws for a
            // null measurement has still changed the schedule's name. The name itself is not
            // checked and may be null.
            if (schedule instanceof IntervalSchedule) {
                ((IntervalSchedule) schedule).name = name;
            }
            if (schedule instanceof OneShotRoutine) {
                ((OneShotRoutine) schedule).name = name;
            }
            checkNotNull(measurement);
            checkNotNull(schedule);
            return new Routine(this);
        }

        /**
         * Throws a NullPointerException if the given object is null
         */
        private void checkNotNull(Object object) {
            if (object == null) {
                throw new NullPointerException();
            }
        }
    }
}
