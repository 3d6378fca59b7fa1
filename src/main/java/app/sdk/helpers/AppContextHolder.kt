/*
 * Top-level helpers that build SQLite schema and migration statements from DbField arrays and fill
 * ContentValues rows, format scheduler jobs, intents and bundles as debug text, and map telephony
 * network-type codes to generations, strength types and names. Schema text flows from getSqlType
 * through buildColumnDefinitions or buildAddColumnStatements, and row values flow from
 * getSemiVariableValue through putValue into ContentValues. State is shared through the top-level
 * appContext, httpClient and sdkEnabledCache fields. appContext must be set before
 * registerReceiverForActions is called, and getGenericVariableValue and getSemiVariableValue read
 * it. The remaining helpers cover theme attributes and tinting, UTC day arithmetic, optional JSON
 * reads, reflection types and location freshness.
 */
@file:JvmName("AppContextHolder")

package app.sdk.helpers

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.Dimension
import androidx.annotation.StyleableRes

import com.raltatia.datacollection.measurements.aggregatedata.AggregateDataUsageDbDef.SaveableField as AggregateDbField
import com.raltatia.datacollection.measurements.invariable.GenericVariable.SaveableField as GenericVariableField
import com.raltatia.datacollection.measurements.invariable.SemiVariable.SaveableField as SemiVariableField
import com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation
import com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration
import com.raltatia.sdk.current.common.network.NetworkTypeUtils.StrengthType
import com.raltatia.sdk.current.common.utils.CommonDbUtils.SqlType

import java.io.Closeable
import java.io.IOException
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.sql.Time
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong


import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart

import app.config.ConfigHolder
import app.measurement.collect.TimeFixedLocation as LocationSnapshot
import app.telephony.NetworkSource as DatabaseHelper
import app.telephony.TelephonyManagerSource as DefaultTelephonyProvider
import lib.sdk.collection.utils.SdkUtils
import app.telephony.Task as TelephonyProviderHolder
import sdk.core.common.current.environment.SdkEnvironment as BaseDeviceSdk
import sdk.core.common.current.environment.SdkEnvironment as CurrentDeviceSdk
import lib.sdk.shared.current.common.data.DbField

import meteor.test.and.grade.internet.connection.speed.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.OkHttpClient

/**
 * Only the boxed classes match, so a primitive Class such as Int::class.java is not equal to
 * Int::class.javaObjectType and falls to TEXT, like every unlisted type. Int, Long and Time map to
 * INTEGER, Boolean to NUMERIC, and Double and Float to REAL.
 */
fun getSqlType(type: Class<*>): String {
    return when {
        type == Int::class.javaObjectType -> SqlType.INTEGER.name
        type == Long::class.javaObjectType -> SqlType.INTEGER.name
        type == Boolean::class.javaObjectType -> SqlType.NUMERIC.name
        type == Time::class.java -> SqlType.INTEGER.name
        type == Double::class.javaObjectType -> SqlType.REAL.name
        type == Float::class.javaObjectType -> SqlType.REAL.name
        type == String::class.java -> SqlType.TEXT.name
        else -> SqlType.TEXT.name
    }
}

/**
 * A null scheduler yields an empty list. Any exception while reading pending jobs is swallowed,
 * and the jobs collected before it are still returned.
 */
fun getPendingSdkJobs(jobScheduler: JobScheduler?): List<JobInfo> {
    val arrayList = ArrayList<JobInfo>()
    if (jobScheduler != null) {
        try {
            for (jobInfo in jobScheduler.allPendingJobs) {
                if (jobInfo != null) {
                    // Keeps only jobs whose service class name contains a fixed package prefix, so
                    // jobs scheduled by other components are left out.
                    if (jobInfo.service.className.contains("com.raltatia.datacollection")) {
                        arrayList.add(jobInfo)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
    return arrayList
}

fun logPendingJobs(jobScheduler: JobScheduler) {
    val jobs = getPendingSdkJobs(jobScheduler)
    val sb = StringBuilder()
    sb.append("PendingJobs: [")
    sb.append(jobs.size)
    sb.append("]  ")
    sb.append("{")
    for (job in jobs) {
        sb.append(job.id)
        sb.append(", ")
        sb.append(job.service.className)
        sb.append(", ")
    }
    sb.append("}").toString()
}

/**
 * Lists the id, the transient extras through describeBundle and the service component on separate
 * lines. Any exception while reading the JobInfo returns the fixed fallback text instead.
 */
fun describeJobInfo(jobInfo: JobInfo): String {
    return try {
        val sb = StringBuilder()
        sb.append("JobInfo [")
        sb.append("\n    ")
        sb.append("Id: ")
        sb.append(jobInfo.id)
        sb.append("\n")
        sb.append(describeBundle(jobInfo.transientExtras))
        sb.append("\n    ")
        sb.append("Component: [")
        sb.append(jobInfo.service)
        sb.append("]")
        sb.append("\n")
        sb.append("]")
        sb.toString()
    } catch (e: Exception) {
        "null JobInfo "
    }
}

/**
 * A null argument and any exception while reading it both return the same fallback string, so
 * callers always get text and never an exception.
 */
fun describeJobParameters(jobParameters: JobParameters?): String {
    val sb = StringBuilder()
    sb.append(" JobParameters [ ")
    sb.append("\n")
    if (jobParameters != null) {
        try {
            sb.append("Id: ")
            sb.append(jobParameters.jobId)
            sb.append(describeBundle(jobParameters.transientExtras))
        } catch (e: Exception) {
            return "null JobParameters "
        }
    } else {
        return "null JobParameters "
    }
    return sb.toString()
}

/**
 * Produces text of the form " Intent [{action: X}, {    Bundle extras:  {k:v} }]", and the extras
 * part comes from describeBundle.
 */
fun describeIntent(intent: Intent?): String {
    if (intent == null) {
        return "null Intent "
    }
    return try {
        val sb = StringBuilder()
        sb.append(" Intent ")
        sb.append("[")
        sb.append("{")
        sb.append("action: ")
        sb.append(intent.action)
        sb.append("}")
        sb.append(", ")
        sb.append("{")
        sb.append(describeBundle(intent.extras))
        sb.append("}")
        sb.append("]")
        sb.toString()
    } catch (e: Exception) {
        "null Intent "
    }
}

/**
 * Each key becomes " {key:value} " using the value's string form, so nested bundles print only
 * their default toString. A null bundle or any exception yields the fallback text.
 */
fun describeBundle(bundle: Bundle?): String {
    if (bundle == null) {
        return "null PersistableBundle "
    }
    return try {
        val sb = StringBuilder()
        sb.append("    Bundle extras: ")
        val keySet = bundle.keySet()
        for (key in keySet) {
            sb.append(" {")
            sb.append(key)
            sb.append(':')
            sb.append(bundle.get(key))
            sb.append("} ")
        }
        sb.toString()
    } catch (e: Exception) {
        return "null PersistableBundle "
    }
}

/**
 * For each field that passes the version check, emits "alter table T add column NAME TYPE", one
 * statement per field, with the type taken from getSqlType.
 */
fun buildAddColumnStatements(from: Int, to: Int, tableName: String, fields: Array<out DbField>): List<String> {
    val arrayList = ArrayList<String>()
    for (field in fields) {
        val fieldVersion = field.getVersionAdded()
        if (fieldVersion <= from && fieldVersion > to) {
            val sb = StringBuilder()
            sb.append("alter table ")
            sb.append(tableName)
            sb.append(" add column ")
            sb.append(field.getName())
            sb.append(" ")
            sb.append("")
            sb.append(getSqlType(field.getType()))

            arrayList.add(sb.toString())
        }
    }
    return arrayList
}

/**
 * When to is at or above the fixed threshold, the table is assumed to exist and only ALTER
 * statements are returned. Below it, a single CREATE TABLE statement is returned that holds every
 * aggregate field plus an autoincrement _id key.
 */
fun buildAggregateTableStatements(from: Int, to: Int, tableName: String): List<String> {
    if (to >= 3012000) {
        return buildAddColumnStatements(from, to, tableName, AggregateDbField.values())
    }
    val sb = StringBuilder()
    sb.append("CREATE TABLE ")
    sb.append(tableName)
    sb.append(" ")
    sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
    // The _id column must come first because trimTableToLimit orders and deletes rows by _id.
    sb.append(buildColumnDefinitions(AggregateDbField.values()))
    sb.append(" )")

    val list = ArrayList<String>()
    list.add(sb.toString())
    return list
}

fun getSemiVariableSchema(): String {
    return buildColumnDefinitions(SemiVariableField.values())
}

fun buildSemiVariableStatements(from: Int, to: Int, tableName: String): List<String> {
    return buildAddColumnStatements(from, to, tableName, SemiVariableField.values())
}

/**
 * Joins "NAME TYPE," for every field and then deletes the trailing comma, so (a: Int, b: String)
 * gives "a INTEGER,b TEXT". An empty array makes deleteCharAt(-1) throw
 * StringIndexOutOfBoundsException, so at least one field is required.
 */
fun buildColumnDefinitions(fields: Array<out DbField>): String {
    val sb = StringBuilder()
    for (field in fields) {
        sb.append(field.getName())
        sb.append(" ")
        sb.append(getSqlType(field.getType()))
        sb.append(",")
    }
    val length = sb.length - 1
    sb.deleteCharAt(length)
    return sb.toString()
}

/**
 * Writes one entry per SemiVariableField into the given ContentValues and returns that same
 * instance. Values come from getSemiVariableValue and are stored through putValue.
 */
fun putSemiVariableValues(contentValues: ContentValues): ContentValues {
    val values = SemiVariableField.values()
    for (field in values) {
        val semiVarName = field.getName()
        val semiVarValue = getSemiVariableValue(field)
        putValue(contentValues, semiVarName, semiVarValue)
    }
    return contentValues
}

/**
 * A null value is stored as an empty string rather than SQL NULL. The listed types use their typed
 * put overloads, and any other object is stored as its toString text.
 */
fun putValue(contentValues: ContentValues, name: String, value: Any?): ContentValues {
    when (value) {
        null -> contentValues.put(name, "")
        is String -> contentValues.put(name, value)
        is Int -> contentValues.put(name, value)
        is Long -> contentValues.put(name, value)
        is Boolean -> contentValues.put(name, value)
        is Float -> contentValues.put(name, value)
        is Double -> contentValues.put(name, value)
        else -> {
            val sb = StringBuilder()
            sb.append("")
            sb.append(value)
            contentValues.put(name, sb.toString())
        }
    }
    return contentValues
}

/**
 * Does nothing when the helper is null. If the count query fails, rowCount stays 0, so nothing is
 * deleted.
 */
fun trimTableToLimit(dbManager: DatabaseHelper?, tableName: String, maxRows: Long) {
    val database = dbManager ?: return
    val sb = StringBuilder()
    sb.append("select count(*) from ")
    sb.append(tableName)
    val countQuery = sb.toString()

    var rowCount = 0L
    try {
        rowCount = database.getDatabase().compileStatement(countQuery).simpleQueryForLong()
    } catch (ignored: Exception) {
        // ignored
    }

    // Worked example: 1200 rows with maxRows 1000 gives halfLimit 500 and offset 700. The subquery
    // picks the row at zero-based position 700, so the 700 rows before it are deleted and 500 rows
    // remain.
    if (rowCount > maxRows) {
        val halfLimit = maxRows / 2
        val offset = rowCount - halfLimit
        // Deletes every row older than the one at the offset, keeping the newest half of the limit
        val sb2 = StringBuilder()
        sb2.append("delete from ")
        sb2.append(tableName)
        sb2.append(" where ")
        sb2.append("_id")
        sb2.append(" < ")
        sb2.append("(select ")
        sb2.append("_id")
        sb2.append(" from ")
        sb2.append(tableName)
        sb2.append(" order by ")
        sb2.append("_id")
        sb2.append(" asc limit ")
        sb2.append(offset)
        sb2.append(", 1)")

        val deleteQuery = sb2.toString()

        val sqliteDb2 = database.getDatabase()
        try {
            sqliteDb2.execSQL(deleteQuery)
        } catch (ignored: Exception) {
            // ignored
        }

        // VACUUM rebuilds the database file so that the deleted rows release disk space. Failures
        // are ignored, like those of the delete.
        val vacuumQuery = "vacuum;"
        val sqliteDb3 = database.getDatabase()
        try {
            sqliteDb3.execSQL(vacuumQuery)
        } catch (ignored: Exception) {
            // ignored
        }
    }
}

/**
 * Stores the enum constant's name as a string extra, and a null value stores a null string under
 * the key.
 */
@TargetApi(21)
fun <T : Enum<T>> Bundle.putEnumExtra(key: String, value: T?) {
    putString(key, value?.name)
}

@JvmField
var appContext: Context? = null

@JvmField
var httpClient: OkHttpClient? = null

/**
 * Built lazily on the first call and then reused through the top-level httpClient field. The
 * stored client uses 20-second read and connect timeouts and does not retry on connection failure.
 */
fun getHttpClient(): OkHttpClient {
    if (httpClient == null) {
        val defaultClient = OkHttpClient.Builder().build()
        httpClient = defaultClient
        val builder = defaultClient.newBuilder()
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(false)
        httpClient = builder.build()
    }

    return httpClient!!
}

/**
 * Writes "{k1:v1,k2:v2}" with commas only between entries and recurses into nested Bundle values.
 * For example, a bundle holding a=1 and b={c=x} gives "{a:1,b:{c:x}}".
 */
fun Bundle.logToString(): String {
    val sb = StringBuilder()
    sb.append('{')
    var firstEntry = true
    for (key in keySet()) {
        if (firstEntry) {
            firstEntry = false
        } else {
            sb.append(',')
        }

        val e = get(key)

        if (e is Bundle) {
            sb.append(key)
            sb.append(':')
            sb.append(e.logToString())
        } else {
            sb.append(key)
            sb.append(':')
            sb.append(e)
        }
    }
    sb.append('}')
    return sb.toString()
}

@JvmField
var sdkEnabledCache: Boolean? = null

/**
 * Returns null when the current theme does not define the attribute. Passing true follows
 * references, so the returned value is the final resolved value.
 */
fun resolveThemeAttribute(context: Context, @AttrRes attributeResId: Int): TypedValue? {
    val value = TypedValue()
    val wasResolved = context.theme.resolveAttribute(attributeResId, value, true)
    return if (wasResolved) {
        value
    } else {
        null
    }
}

/**
 * defaultValue is kept when the attribute is missing or is not a boolean-typed value. Otherwise
 * any non-zero data counts as true.
 */
fun resolveBoolean(context: Context, @AttrRes attributeResId: Int, defaultValue: Boolean): Boolean {
    var result = defaultValue
    val typedValue = resolveThemeAttribute(context, attributeResId)
    if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
        result = typedValue.data != 0
    }
    return result
}

/**
 * Returns the raw data of the resolved attribute. If the theme does not define it, throws
 * IllegalArgumentException whose message names the caller-supplied component and the attribute's
 * resource name.
 */
fun resolveOrThrow(context: Context, @AttrRes attributeResId: Int, errorMessageComponent: String): Int {
    val typedValue = resolveThemeAttribute(context, attributeResId)
        ?: throw IllegalArgumentException(
            String.format(
                "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                errorMessageComponent,
                context.resources.getResourceName(attributeResId)
            )
        )
    return typedValue.data
}

/**
 * Compares the method name case-sensitively against exactly five uppercase names, so "post" or
 * "OPTIONS" return false.
 */
fun isNotGetOrHead(networkMethod: String): Boolean {
    return networkMethod == "POST" || networkMethod == "PATCH" || networkMethod == "PUT" || networkMethod == "DELETE" || networkMethod == "MOVE"
}

/**
 * True for every method except exactly "GET" and "HEAD", including unknown or lowercase names.
 */
fun isBodyMethod(networkMethod: String): Boolean {
    return networkMethod != "GET" && networkMethod != "HEAD"
}

fun setPaddingRelativeCompat(
    view: View,
    start: Int,
    top: Int,
    end: Int,
    bottom: Int
) {
    // Relative padding needs API 17. On older versions start and end are applied as left and
    // right.
    if (Build.VERSION.SDK_INT >= 17) {
        view.setPaddingRelative(start, top, end, bottom)
    } else {
        view.setPadding(start, top, end, bottom)
    }
}

/**
 * Returns null unless both tint and mode are given. The color is chosen for the drawable's current
 * state, and transparent is used when no state matches.
 */
fun createTintFilter(
    tintable: Drawable, tint: ColorStateList?, tintMode: PorterDuff.Mode?
): PorterDuffColorFilter? {
    return if (tint == null || tintMode == null) {
        null
    } else PorterDuffColorFilter(tint.getColorForState(tintable.state, Color.TRANSPARENT), tintMode)
}

fun printException(message: String, e: Exception) {
    if (e.message != null) {
        e.message
    }
    e.printStackTrace()
}

/**
 * Codes other than the six listed return defaultMode, which may itself be null.
 */
fun getPorterDuffMode(
    tintMode: Int,
    defaultMode: PorterDuff.Mode?
): PorterDuff.Mode? {
    when (tintMode) {
        3 -> return PorterDuff.Mode.SRC_OVER
        5 -> return PorterDuff.Mode.SRC_IN
        9 -> return PorterDuff.Mode.SRC_ATOP
        14 -> return PorterDuff.Mode.MULTIPLY
        15 -> return PorterDuff.Mode.SCREEN
        16 -> return PorterDuff.Mode.ADD
        else -> return defaultMode
    }
}

/**
 * Returns whether the given context should use RTL layout.
 */
fun isRtlLayout(context: Context): Boolean {
    return context.resources.getBoolean(R.bool.is_rtl_layout)
}

/**
 * Codes follow the same numbering as getNetworkTypeName (for example 13 is "LTE" there). Unlisted
 * codes, including 16, 17 and 18, give UNKNOWN.
 */
fun getStrengthType(generationType: Int): StrengthType {
    when (generationType) {
        0 -> return StrengthType.UNKNOWN
        4 -> return StrengthType.CDMA
        7, 11 -> return StrengthType.GSM
        5, 6, 12 -> return StrengthType.EVDO
        3, 8, 9, 10, 15 -> return StrengthType.WCDMA
        13 -> return StrengthType.LTE
        1, 2, 14 -> return StrengthType.GSM
        else -> return StrengthType.UNKNOWN
    }
}

/**
 * Get [Generation] of a specific [generationType] - check [TelephonyManager#NETWORK_TYPE_*] for the
 * list.
 */
fun getGeneration(generationType: Int): Generation {
    when (generationType) {
        0 -> return Generation.UNKNOWN
        4, 7, 2, 1, 11 -> return Generation.TWO_G
        5, 6, 9, 3, 10, 8, 14, 12 -> return Generation.THREE_G
        15 -> return Generation.THREE_POINT5_G
        13 -> return Generation.FOUR_G
        18 -> return Generation.IWLAN
        else -> return Generation.UNKNOWN
    }
}

/**
 * Get [LatencyGeneration] of a specific [generationType] - check [TelephonyManager#NETWORK_TYPE_*] for the
 * list.
 */
fun getLatencyGeneration(generationType: Int): LatencyGeneration {
    when (generationType) {
        0 -> return LatencyGeneration.UNKNOWN
        7, 4, 1, 11 -> return LatencyGeneration.TWO_G
        2 -> return LatencyGeneration.TWO_G_P
        6, 5, 3 -> return LatencyGeneration.THREE_G
        8, 9, 10, 14, 12, 15 -> return LatencyGeneration.THREE_G_P
        13 -> return LatencyGeneration.FOUR_G
        else -> return LatencyGeneration.UNKNOWN
    }
}

/**
 * Produces the same result as getGeneration for every code and returns the same enum type, written
 * with its fully qualified name.
 */
fun getSdkGeneration(generationType: Int): com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation {
    when (generationType) {
        0 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.UNKNOWN
        4, 7, 2, 1, 11 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.TWO_G
        5, 6, 9, 3, 10, 8, 14, 12 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.THREE_G
        15 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.THREE_POINT5_G
        13 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.FOUR_G
        18 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.IWLAN
        else -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation.UNKNOWN
    }
}

/**
 * Produces the same result as getLatencyGeneration for every code. Code 2 alone maps to TWO_G_P,
 * and codes such as 15 map to THREE_G_P.
 */
fun getSdkLatencyGeneration(generationType: Int): com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration {
    when (generationType) {
        0 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.UNKNOWN
        7, 4, 1, 11 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.TWO_G
        2 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.TWO_G_P
        6, 5, 3 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.THREE_G
        8, 9, 10, 14, 12, 15 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.THREE_G_P
        13 -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.FOUR_G
        else -> return com.raltatia.sdk.current.common.network.NetworkTypeUtils.LatencyGeneration.UNKNOWN
    }
}

/**
 * When both the network and SIM operator names are present and differ, returns "SIM | network".
 * Otherwise returns whichever name is non-blank, preferring the network name, or an empty string
 * when both are blank.
 */
fun getNetworkName(telephonyManager: TelephonyManager): String {
    val simNetworkName = telephonyManager.networkOperatorName
    val simOperatorName = telephonyManager.simOperatorName
    return if (!simNetworkName.isNullOrBlank()) {
        if (simOperatorName.isNullOrBlank()) {
            return telephonyManager.networkOperatorName
        }

        if (telephonyManager.networkOperatorName != telephonyManager.simOperatorName) {
            StringBuilder().apply {
                append(telephonyManager.simOperatorName)
                append(" | ")
                append(telephonyManager.networkOperatorName)
            }.toString()
        } else {
            telephonyManager.networkOperatorName
        }
    } else if (!simOperatorName.isNullOrBlank()) {
        telephonyManager.simOperatorName
    } else if (!telephonyManager.networkOperatorName.isNullOrBlank()) {
        telephonyManager.networkOperatorName
    } else {
        ""
    }
}

/**
 * Unknown codes are returned as their decimal text, so 20 gives "20".
 */
fun getNetworkTypeName(networkType: Int): String {
    when (networkType) {
        0 -> return "unknown"
        4 -> return "CDMA"
        7 -> return "1xRTT"
        13 -> return "LTE"
        1 -> return "GPRS"
        2 -> return "EDGE"
        3 -> return "UMTS"
        5 -> return "EVDO 0"
        6 -> return "EVDO A"
        8 -> return "HSDPA"
        9 -> return "HSUPA"
        10 -> return "HSPA"
        11 -> return "iDEN"
        12 -> return "EVDO B"
        14 -> return "eHRPD"
        15 -> return "HSPAP"
        17 -> return "TD SCDMA"
        16 -> return "GSM"
        18 -> return "IWLAN"
        else -> return StringBuilder().apply { append(networkType) }.toString()
    }
}

/**
 * An empty list returns false, so callers get true only when at least one manager exists and none
 * is null.
 */
fun areAllNonNull(telephonyManagers: List<TelephonyManager?>): Boolean {
    if (telephonyManagers.isEmpty()) {
        return false
    }

    for (telephonyManager in telephonyManagers) {
        if (telephonyManager == null) {
            return false
        }
    }

    return true
}

/**
 * A null value leaves any existing mapping for the key unchanged rather than removing it.
 */
fun <K, V> HashMap<K, V>.putIfNotNull(key: K, value: V?) {
    if (value != null) {
        put(key, value)
    }
}

fun identityName(obj: Any): String {
    return obj.javaClass.simpleName
}

/**
 * Formats the identity hash in hex, so it identifies the instance even when hashCode is
 * overridden.
 */
fun identityHashString(obj: Any): String {
    return Integer.toHexString(System.identityHashCode(obj))
}

/**
 * Linear interpolation: fraction 0 returns startValue and 1 returns endValue. For example, start
 * 0, end 8 and fraction 0.25 give 2, and fractions outside 0..1 extrapolate.
 */
fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
    return fraction * endValue + (1.0f - fraction) * startValue
}

fun dpToPx(context: Context, @Dimension dp: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}

fun getUtcTimeZone(): TimeZone {
    return TimeZone.getTimeZone("UTC")
}

fun getUtcTime(): Calendar {
    return getUtcCalendar(null)
}

/**
 * A null argument gives a cleared UTC calendar with no fields set, which reads as epoch 0.
 * Otherwise the given instant is copied into a new UTC calendar, leaving the argument untouched.
 */
fun getUtcCalendar(calendar: Calendar?): Calendar {
    val instance = Calendar.getInstance(getUtcTimeZone())
    if (calendar == null) {
        instance.clear()
    } else {
        instance.timeInMillis = calendar.timeInMillis
    }
    return instance
}

/**
 * Copies only year, month and day onto a cleared UTC calendar, so the time of day becomes midnight
 * UTC of that UTC date.
 */
fun getDayCopy(calendar: Calendar): Calendar {
    val rawCalendar = getUtcCalendar(calendar)
    val dayCopy = getUtcTime()
    dayCopy.set(rawCalendar.get(Calendar.YEAR), rawCalendar.get(Calendar.MONTH), rawCalendar.get(Calendar.DAY_OF_MONTH))
    return dayCopy
}

/**
 * Truncates a timestamp to midnight UTC of its day, so 90,000,000 ms (25 hours) becomes
 * 86,400,000.
 */
fun canonicalYearMonthDay(timeMillis: Long): Long {
    val calendar = getUtcTime()
    calendar.timeInMillis = timeMillis
    return getDayCopy(calendar).timeInMillis
}

/**
 * The current instant is converted to UTC before truncation, so the result is today's UTC date,
 * which can differ from the local date near midnight.
 */
fun getTodayCalendar(): Calendar {
    return getDayCopy(Calendar.getInstance())
}

/**
 * Returns null only when the key is absent. A present but non-numeric value yields NaN through
 * optDouble.
 */
fun JSONObject.getDoubleIfKeyPresent(key: String): Double? {
    return if (has(key)) optDouble(key) else null
}

/**
 * Only Float, Double and Int values convert. A Long, a numeric string or a JSON null under a
 * present key all return null.
 */
fun JSONObject.getFloatIfKeyPresent(key: String): Float? {
    if (has(key)) {
        val value = get(key)
        if (value is Float) {
            return value
        }
        if (value is Double) {
            return value.toFloat()
        }
        if (value is Int) {
            return value.toFloat()
        }
    }
    return null
}

/**
 * A present key whose value cannot be read as a number gives 0 rather than null.
 */
fun JSONObject.getIntIfKeyPresent(key: String): Int? {
    return if (has(key)) optInt(key) else null
}

fun JSONObject.getLongIfKeyPresent(key: String): Long? {
    return if (has(key)) optLong(key) else null
}

fun JSONObject.getStringIfKeyPresent(key: String): String? {
    return if (has(key)) optString(key) else null
}

fun JSONObject.getBooleanIfKeyPresent(key: String): Boolean? {
    return if (has(key)) optBoolean(key) else null
}

fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) {
        put(key, value)
    }
}

/**
 * Each element is added with JSONArray.put in list order, so nested objects are stored as given.
 */
fun <T> List<T>.toJsonArray(): JSONArray {
    val array = JSONArray()
    for (item in this) {
        array.put(item)
    }
    return array
}

/**
 * Walks every index in order and reads each entry with getString. A JSONException from that read
 * propagates, as the annotation declares.
 */
@Throws(JSONException::class)
fun JSONArray.toStringList(): List<String> {
    val list = ArrayList<String>()
    for (index in 0 until length()) {
        list.add(getString(index))
    }
    return list
}

/**
 * Registers on the shared appContext, so calling before it is set throws NullPointerException
 * through the !! operator.
 */
fun registerReceiverForActions(receiver: BroadcastReceiver, vararg actions: String) {
    val filter = IntentFilter()
    for (action in actions) {
        filter.addAction(action)
    }
    appContext!!.registerReceiver(receiver, filter)
}

/**
 * Restores the thread's interrupt flag after an interruption, so code higher up can still observe
 * that it was interrupted.
 */
fun sleepQuietly(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().name
        Thread.currentThread().interrupt()
    }
}

fun pauseThread(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().name
        Thread.currentThread().interrupt()
    }
}

/**
 * Reduces a reflective type to a Class. For example List<String>[] becomes List[], a type variable
 * becomes Object, and a wildcard such as "? extends Number" becomes Number through its first upper
 * bound.
 */
fun getRawType(type: Type?): Class<*> {
    if (type is Class<*>) {
        return type
    }
    if (type is ParameterizedType) {
        return type.rawType as Class<*>
    }
    if (type is GenericArrayType) {
        // Builds a zero-length array of the component's raw class only to obtain the matching
        // array Class object.
        return java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
    }
    if (type is TypeVariable<*>) {
        return Any::class.java
    }
    // Anything that is not a WildcardType at this point, including null, is rejected with
    // IllegalArgumentException.
    if (type !is WildcardType) {
        val className = if (type == null) "null" else type.javaClass.name
        throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <" + type + "> is of type " + className)
    }
    return getRawType(type.upperBounds[0])
}

/**
 * Method 1 measures wall-clock age from the fix time. Any other value uses elapsed realtime since
 * boot, which is not affected by clock changes.
 */
fun calculateLocationAge(location: LocationSnapshot, locationAgeMethod: Int): Long {
    val logMessage = "calculateLocationAge() called with: location = [" + location + "], locationAgeMethod = [" + locationAgeMethod + "]"
    val now: Long
    val locationTime: Long
    if (locationAgeMethod == 1) {
        now = System.currentTimeMillis()
        locationTime = location.mTimeMillis
    } else {
        now = SystemClock.elapsedRealtime()
        locationTime = location.mElapsedRealTimeMillis
    }
    return now - locationTime
}

/**
 * A null location is never recent. The age must be strictly below the limit.
 */
fun isRecentLocation(location: LocationSnapshot?, locationAgeMethod: Int, ageLimitMs: Long): Boolean {
    val logMessage = "isRecentLocation() called with: location = [" + location + "], ageLimitMs = [" + ageLimitMs + "]"
    return location != null && calculateLocationAge(location, locationAgeMethod) < ageLimitMs
}

/**
 * Whether a new fix is good enough to end a location measurement early: a known accuracy within
 * [accuracyThreshold] metres and an age (by elapsed realtime) below [ageLimitMs].
 */
fun isAccurateRecentLocation(location: LocationSnapshot?, accuracyThreshold: Float, ageLimitMs: Long): Boolean {
    // Accuracy 0 or less is treated as unknown and rejected. Passing 0 selects the
    // elapsed-realtime age.
    return location != null && location.mAccuracy > 0f && location.mAccuracy <= accuracyThreshold &&
        isRecentLocation(location, 0, ageLimitMs)
}

/**
 * Returns the value typed as non-null, or throws NullPointerException carrying the given message.
 */
fun <T> checkNotNullWithMessage(value: T?, message: String): T {
    if (value == null) {
        throw NullPointerException(message)
    }
    return value
}

/**
 * Only IOException is swallowed. Other exceptions from close still propagate to the caller.
 */
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (e: IOException) {
            Thread.currentThread().name
        }
    }
}

fun closeSilently(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (e: IOException) {
            Thread.currentThread().name
        }
    }
}

/**
 * TIME gives the current wall-clock millis, and NETWORK_ROAMING gives 1 or 0, with 0 also used
 * when no manager is available. The provider is cast to DefaultTelephonyProvider, which throws
 * ClassCastException for other provider types, and every other field returns null.
 */
fun getGenericVariableValue(field: DbField): Any? {
    if (field == GenericVariableField.TIME) {
        return System.currentTimeMillis()
    }
    if (field == GenericVariableField.NETWORK_ROAMING) {
        val provider = TelephonyProviderHolder.INSTANCE
        val context = appContext
        val manager = (provider as DefaultTelephonyProvider).getTelephonyManager(context)
        return if (manager != null && manager.isNetworkRoaming) 1 else 0
    }
    return null
}

/**
 * Chooses the value by the enum constant's ordinal, so reordering SemiVariableField constants
 * changes which value each column receives. A field of another type throws ClassCastException.
 */
fun getSemiVariableValue(field: DbField): Any? {
    val ordinal = (field as SemiVariableField).ordinal
    // -999 remains the result for ordinals 7 and 8 when the key is missing or not readable as an
    // int.
    var configValue = -999
    var osVersion: String? = null
    return when (ordinal) {
        0 -> SdkUtils.getAppIdentifier(appContext)
        // Ordinals 1 and 2 return fixed constants that are stored as they are.
        1 -> "77.5.8"
        2 -> 3076000
        3 -> {
            try {
                osVersion = Build.VERSION.RELEASE
            } catch (e: Exception) {
            }
            osVersion
        }
        4 -> {
            // Throws NullPointerException when the environment singleton has not been created,
            // even though the value returned does not depend on it.
            if (CurrentDeviceSdk.getInstance() == null) {
                throw NullPointerException()
            }
            Build.VERSION.SDK_INT
        }
        5 -> SdkUtils.getAppIdentifier(appContext)
        6 -> ConfigHolder.getInstance().config.settings.optString("cohort_id", "")
        7 -> {
            val json = ConfigHolder.getInstance().config.settings.json
            try {
                configValue = json.getInt("metaId")
            } catch (e: Exception) {
            }
            configValue
        }
        8 -> {
            val json = ConfigHolder.getInstance().config.settings.json
            try {
                configValue = json.getInt("config_id")
            } catch (e: Exception) {
            }
            configValue
        }
        9 -> ConfigHolder.getInstance().config.settings.optString("config_hash", "")
        else -> null
    }
}

/**
 * Euclidean distance computed in double precision, so points (0,0) and (3,4) give 5.
 */
fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
}

/**
 * Throws NullPointerException when the environment singleton is missing. On API 17 and above it
 * uses the nanosecond clock, and below that the millisecond clock is scaled, so 1,500 ms gives
 * 1,500,000,000 ns.
 */
@SuppressLint("NewApi")
fun elapsedRealtimeNanosBase(): Long {
    if (BaseDeviceSdk.getInstance() == null) {
        throw NullPointerException()
    }
    if (Build.VERSION.SDK_INT >= 17) {
        return SystemClock.elapsedRealtimeNanos()
    }
    return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

@SuppressLint("NewApi")
fun elapsedRealtimeNanos(): Long {
    if (CurrentDeviceSdk.getInstance() == null) {
        throw NullPointerException()
    }
    if (Build.VERSION.SDK_INT >= 17) {
        return SystemClock.elapsedRealtimeNanos()
    }
    return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

/**
 * At most two hyphens are stripped, so "--x" and "-x" both give "x" and "---x" gives "-x". Null
 * passes through.
 */
fun stripLeadingHyphens(value: String?): String? {
    if (value == null) {
        return null
    }
    if (value.startsWith("--")) {
        return value.substring(2, value.length)
    }
    return if (value.startsWith("-")) value.substring(1, value.length) else value
}

/**
 * 2xx and 4xx codes give 0, and 3xx, 5xx and any code outside 200..499 give 1. For example 404
 * gives 0 and 503 gives 1.
 */
fun classifyResponseCode(code: Int): Int {
    if (code in 200..299) {
        return 0
    }
    if (code in 300..399) {
        return 1
    }
    if (code in 400..499) {
        return 0
    }
    return 1
}
