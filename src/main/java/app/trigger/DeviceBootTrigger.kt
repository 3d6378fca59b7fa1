/*
 * Matches unconditionally for the device boot type, and the data source is only passed on to the
 * base class.
 */
package app.trigger

import app.datasource.DeviceBootDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

internal class DeviceBootTrigger(
    dataSource: DeviceBootDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean = true /* Always true */

    override val triggerType: TriggerType = TriggerType.DEVICE_BOOT
}
