/*
 * Lists the schedule window types and turns stored names back into them.
 */
package com.raltatia.sdk.domain.schedule

enum class ScheduleType {
    ROLLING_WINDOW,

    FIXED_WINDOW;

    companion object {
        /**
         * Names must match exactly; null or an unmatched name such as "rolling_window" yields
         * FIXED_WINDOW.
         */
        fun fromName(name: String?) = values().firstOrNull { it.name == name } ?: FIXED_WINDOW
    }
}
