package app.sdk.core.common.device.events

import org.json.JSONArray
import org.json.JSONObject

/** An extra value recorded with an event. */
class EventExtra(val name: String, val value: Any?)

/** Records a test's named events with their time (ms since the test started) as a JSON list. */
class EventRecorder {
    private val events = JSONArray()

    @Synchronized
    fun record(eventName: String, extras: Array<EventExtra>, timeMillis: Long) {
        val event = JSONObject().put("name", eventName).put("time", timeMillis)
        extras.forEach { event.put(it.name, it.value) }
        events.put(event)
    }

    @Synchronized
    fun toJson(): String = events.toString()
}
