package app.coverage.data

import app.coverage.NetworkQueryParams
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/**
 * The operators with coverage in an area, for the operator filter.
 */
interface NetworksRepository {
    fun fetch(params: NetworkQueryParams): List<OperatorNetwork>
}
