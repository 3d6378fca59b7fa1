package sdk.core.lib.app.traffic

import java.util.concurrent.atomic.AtomicBoolean

/** Whether the task SDK's data use is above its limit; tasks that respect the limit wait while it is. */
class NetworkTrafficRepository {
    val isAboveThreshold = AtomicBoolean(false)
}
