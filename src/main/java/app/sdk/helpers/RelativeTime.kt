@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import android.text.format.DateUtils

/**
 * Returns a formatted string representing the
 * time to now since the input [timestamp] (milliseconds).
 */
fun formatRelativeTime(timestamp: Long): String {
    return DateUtils.getRelativeDateTimeString(
        meteor.test.and.grade.internet.connection.speed.Application.getAppContext(),
        timestamp,
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()
}
