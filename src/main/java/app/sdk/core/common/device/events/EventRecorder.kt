package app.sdk.core.common.device.events

import app.measurement.sdk.internal.core.tasks.Task
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder

/** An extra value recorded with an event. */
class EventExtra(val name: String, val value: Any?)

/**
 * Records a test's named events with their time (ms since the test started) as a JSON list; the
 * speed tests' TaskEventRecorder, which the video player and the task jobs share.
 */
class EventRecorder : TaskEventRecorder() {

    fun record(eventName: String, extras: Array<EventExtra>, timeMillis: Long) =
        record(Task(eventName, extras.map { Task.Parameter(it.name, it.value?.toString()) }.toTypedArray(), timeMillis))

    fun toJson(): String = stop()
}
