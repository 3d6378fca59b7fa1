/*
 * Carries the dependencies and subscription id that TaskExecutor passes into the
 * TaskNetworkStatsCollector it creates for each task run.
 */
package app.datausage

import app.telephony.NetworkInfo2
import app.usage.DataUsageReader
import repository.sql.DateTimeRepository
import app.networkstate.NetworkStateRepository

class TaskStatsConfig(
    val telephony: NetworkInfo2,
    val dataUsageReader: DataUsageReader,
    val dateTimeRepository: DateTimeRepository,
    val networkStateRepository: NetworkStateRepository,
    val subscriptionId: Int
)
