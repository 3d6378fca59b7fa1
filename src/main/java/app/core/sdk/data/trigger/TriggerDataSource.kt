package app.core.sdk.data.trigger

import app.trigger2.listener.TriggerListener

/** Source of the state a trigger reads; it tells its listener when that state changes. */
interface TriggerDataSource {
    var listener: TriggerListener?
}
