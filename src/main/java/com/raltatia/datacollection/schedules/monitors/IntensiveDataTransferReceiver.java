package com.raltatia.datacollection.schedules.monitors;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether an intensive data transfer is going on. The least the intensive-data-transfer
 * measurement needs: the schedules' monitor that watches the traffic and sets the flag is not
 * written yet, so it stays false.
 */
public class IntensiveDataTransferReceiver {
    public static final AtomicBoolean transferActive = new AtomicBoolean(false);

    private static final IntensiveDataTransferReceiver INSTANCE = new IntensiveDataTransferReceiver();

    public static IntensiveDataTransferReceiver getInstance() {
        return INSTANCE;
    }
}
