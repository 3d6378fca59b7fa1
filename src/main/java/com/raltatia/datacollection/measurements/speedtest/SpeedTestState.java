package com.raltatia.datacollection.measurements.speedtest;

import java.io.Serializable;

/**
 * Steps of a speed test in the order they are passed; the UI branches on the ordinals
 * (2 ping, 3..5 download, 6..8 upload), so the order is fixed.
 */
public enum SpeedTestState implements Serializable {
    NOT_STARTED, PING_STARTED, PING_RUNNING, DL_PREPARING, DL_STARTED, DL_RUNNING,
    UL_PREPARING, UL_STARTED, UL_RUNNING, JUST_COMPLETED, ALREADY_COMPLETED;

    /** Set when a sub-test failed; shared by all states until reset() starts a new test. */
    private static volatile boolean didError;

    public SpeedTestState next() {
        return this == ALREADY_COMPLETED ? this : values()[ordinal() + 1];
    }

    public void setDidError() {
        didError = true;
    }

    public boolean errorHasOccurred() {
        return didError;
    }

    public static void reset() {
        didError = false;
    }
}
