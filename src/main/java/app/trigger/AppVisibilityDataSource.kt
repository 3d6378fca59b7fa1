/*
 * Links the app visibility repository to a trigger listener. The background and foreground
 * callbacks both just call notifyListener.
 */
package app.trigger

import app.datasource.AppVisibilityRepository
import app.datasource.AppVisibilityRepository.AppVisibilityListener
import app.trigger2.listener.TriggerListener

class AppVisibilityDataSource(
    val appVisibilityRepository: AppVisibilityRepository
) : BaseTriggerDataSource(), AppVisibilityListener {

    override var listener: TriggerListener? = null
        set(value) {
            // The field is stored before registering, so a callback that arrives right after
            // registration already sees the new listener. Setting null unregisters this source.
            field = value
            if (value == null) {
                appVisibilityRepository.synchronizedUnregister(this)
            } else {
                appVisibilityRepository.synchronizedRegister(this)
            }
        }

    override fun onAppBackground() {
        notifyListener()
    }

    override fun onAppForeground() {
        notifyListener()
    }
}
