package lib.sdk.core.current.common.network;

import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This app's traffic counters (TrafficStats by uid); supported is worked out once.
 */
public class TrafficMonitor {
    public final int uid = Process.myUid();
    public AtomicBoolean supported;
}
