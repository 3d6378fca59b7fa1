package extensions.bundle

import android.os.Bundle

/** The bundle's entries as "key=value" pairs, for logs. */
fun Bundle?.bundleToString(): String =
    this?.keySet()?.joinToString(prefix = "{", postfix = "}") { "$it=${get(it)}" } ?: "null"
