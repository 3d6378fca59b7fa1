/*
 * Keeps a ConfigRepository and an NrStateRegexMatcher as private constructor fields and defines no
 * methods of its own.
 */
package fiveg

import repository.sql.ConfigRepository
import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher

class FiveGExtractorFactory(
    private val configRepository: ConfigRepository,
    private val nrStateRegexMatcher: NrStateRegexMatcher
)
