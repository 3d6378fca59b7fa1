package app.jobs.measure.result

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier

/**
 * A job's result record as JSON, one key per property (records and lists within it too), as
 * job_results keeps it, SEND_RESULTS sends it and SdkResultMapper reads it.
 */
fun resultJson(result: Any): JSONObject = JSONObject().apply {
    result.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.forEach { field ->
        field.isAccessible = true
        put(field.name, jsonValue(field.get(result)))
    }
}

private fun jsonValue(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is Number -> if (value.toDouble().isFinite()) value else JSONObject.NULL
    is String, is Boolean -> value
    is Enum<*> -> value.name
    is Collection<*> -> JSONArray(value.map(::jsonValue))
    else -> resultJson(value)
}

/** A job's result as text: JSON as it is, a record by its properties (resultJson). */
fun resultText(result: Any): String = (result as? JSONObject ?: resultJson(result)).toString()
