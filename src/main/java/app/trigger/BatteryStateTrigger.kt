/*
 * Decides whether the battery is OK or low by reading the sticky battery broadcast each time
 * matches runs.
 */
package app.trigger

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.datasource.BatteryDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.BatteryStateTriggerType
import com.raltatia.sdk.data.trigger.BatteryStateTriggerType.OK
import com.raltatia.sdk.data.trigger.TriggerType

internal class BatteryStateTrigger(
    private val batteryStateTriggerType: BatteryStateTriggerType,
    private val dataSource: BatteryDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing. If the result is null, level and scale fall back to 1, which gives
        // 1.0, so OK matches.
        val intent: Intent? = dataSource.context
            .registerReceiver(null, intentFilter)
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1
        val batteryPercentage = level / scale.toFloat()

        // The threshold is a fraction: level 15 of scale 100 gives 0.15, which counts as low,
        // while level 16 gives 0.16, which counts as OK.
        return if (batteryStateTriggerType == OK) batteryPercentage > .15
        else batteryPercentage <= .15
    }

    override val triggerType: TriggerType = batteryStateTriggerType.triggerType
}
