/*
 * Wraps one DateTimeRepository in a single read-only property.
 */
package app.mapper

import repository.sql.DateTimeRepository

class DateTimeRepositoryHolder(
    val dateTimeRepository: DateTimeRepository
)
