package app.data.mapper

import api.secrets.job.JobResult
import app.jobs.measure.result.resultJson
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.internal.data.mapper.Mapper
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * A job result as the JSON job_results keeps (resultJson, with its record's class under "type") and back: the record
 * is built by its constructor from the properties of that JSON (records and lists within it too).
 */
class JobResultJsonMapper : Mapper<JobResult, String?> {
    override fun toDomain(input: JobResult): String? = resultJson(input).put(TYPE, input.javaClass.name).toString()

    override fun toEntity(input: String?): JobResult = JSONObject(input!!).let { record(Class.forName(it.getString(TYPE)), it) as JobResult }

    private fun record(type: Class<*>, json: JSONObject): Any {
        val fields = type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        val constructor = type.declaredConstructors.first { it.parameterCount == fields.size }
        return constructor.newInstance(*constructor.genericParameterTypes.mapIndexed { i, t -> value(t, json.opt(fields[i].name)) }.toTypedArray())
    }

    private fun value(type: Type, value: Any?): Any? {
        if (value == null || value == JSONObject.NULL) return null
        if (type is WildcardType) return value(type.upperBounds[0], value)
        if (type is ParameterizedType) {
            return (value as JSONArray).let { array -> (0 until array.length()).map { value(type.actualTypeArguments[0], array.get(it)) } }
        }
        val valueType = (type as Class<*>).kotlin.javaObjectType
        return when {
            valueType == Long::class.javaObjectType -> (value as Number).toLong()
            valueType == Int::class.javaObjectType -> (value as Number).toInt()
            valueType == Float::class.javaObjectType -> (value as Number).toFloat()
            valueType == Double::class.javaObjectType -> (value as Number).toDouble()
            valueType == String::class.java || valueType == Boolean::class.javaObjectType -> value
            type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == value }
            else -> record(type, value as JSONObject)
        }
    }

    companion object {
        const val TYPE = "type"
    }
}
