package repository.sql

/** The clock the task SDK reads its times from. */
open class DateTimeRepository {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()
}
