package app.trigger

import app.datasource.DeviceShutdownDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * The DeviceShutdown trigger is always true.
 */
internal class DeviceShutdownTrigger(
    dataSource: DeviceShutdownDataSource
) : Trigger(dataSource) {

    /**
     * Matching depends only on the shutdown event being delivered.
     */
    override fun matches(): Boolean = true /* Always true */

    override val triggerType: TriggerType = TriggerType.DEVICE_SHUTDOWN
}
