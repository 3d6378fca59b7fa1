/*
 * Reports a connection generation code derived from the network group and the telephony network
 * type. The last group, type and code are cached, so a new code is computed only when one of the
 * two inputs changes. In the init block the cache is filled with the current values first, so the
 * call to refreshGeneration there normally finds nothing changed and leaves the code at 0. Later
 * calls compare against whatever state the previous change left behind.
 */
package welsaro

import app.sdk.core.data.telephony.NetworkInfo
import app.sdk.core.data.telephony.TelephonyFactory
import app.networkstate.NetworkStateRepository
import com.raltatia.sdk.current.common.network.NetworkTypeUtils
import com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation

class ConnectionSwitch(
    private val networkStateRepository: NetworkStateRepository,
    telephonyFactory: TelephonyFactory
) {
    private val telephony: NetworkInfo = telephonyFactory.createNetworkInfo()
    private var lastNetworkState = -1
    private var lastNetworkType = -1
    private var currentGeneration = 0

    init {
        lastNetworkState = networkStateRepository.getNetworkGroup()
        lastNetworkType = telephony.networkType()
        refreshGeneration()
    }

    fun refreshGeneration(): Int {
        val state = networkStateRepository.getNetworkGroup()
        val networkType = telephony.networkType()

        // With no change in either input, the cached code is returned and nothing is updated.
        if (state == lastNetworkState && networkType == lastNetworkType) {
            return currentGeneration
        }

        val generation: Int

        // A group change takes priority over any type change: a new group of 1 gives 9, and any
        // other group gives 13.
        if (state != lastNetworkState) {
            generation = if (state == 1) 9 else 13
        } else {
            // if we have changed within mobile
            val prevGenerationFromNetworkType = NetworkTypeUtils.getGenerationSimple(lastNetworkType)
            val currGenerationFromNetworkType = NetworkTypeUtils.getGenerationSimple(networkType)

            val logTag = "mobileGenerationChanged() with [$prevGenerationFromNetworkType , $currGenerationFromNetworkType]"

            // Within the same group, the code depends on the previous and current generations of
            // the network type. For example, moving from FOUR to THREE gives 11.
            when (prevGenerationFromNetworkType) {
                Generation.TWO -> {
                    val logTag = "updateFromGenerationTwo() with [$currGenerationFromNetworkType]"
                    generation = when (currGenerationFromNetworkType) {
                        Generation.TWO -> 2
                        Generation.THREE -> 5
                        Generation.FOUR -> 7
                        Generation.FIVENSA -> 5
                        else -> 8
                    }
                }
                // A previous generation of THREE and one of FIVENSA share the same table,
                // resolveGenerationThree.
                Generation.THREE -> {
                    generation = resolveGenerationThree(currGenerationFromNetworkType)
                }
                Generation.FOUR -> {
                    val logTag = "updateFromGenerationFour()  [$prevGenerationFromNetworkType , $currGenerationFromNetworkType]"
                    generation = when (currGenerationFromNetworkType) {
                        Generation.TWO -> 12
                        Generation.THREE -> 11
                        // A type change that stays within FOUR keeps the current code unchanged.
                        Generation.FOUR -> {
                            val logTag = "updateFromGenerationFour() incoherent Scenario = [$prevGenerationFromNetworkType, $currGenerationFromNetworkType] How can this be possible?!"
                            currentGeneration
                        }
                        Generation.FIVENSA -> 11
                        else -> 8
                    }
                }
                Generation.FIVENSA -> {
                    generation = resolveGenerationThree(currGenerationFromNetworkType)
                }
                else -> {
                    // A previous generation not listed above always yields 8.
                    generation = 8
                }
            }

        }

        // The new state is stored only after a change, and it becomes the baseline for the next
        // comparison.
        lastNetworkState = state
        lastNetworkType = networkType
        currentGeneration = generation

        return generation
    }

    /**
     * Maps the current generation to a code: TWO gives 10, THREE and FIVENSA give 3, FOUR gives 6,
     * and anything else gives 8. For example, going from THREE to FOUR returns 6.
     */
    fun resolveGenerationThree(currGenerationFromNetworkType: Generation): Int {
        val logTag = "updateFromGenerationThree() with [$currGenerationFromNetworkType]"
        return when (currGenerationFromNetworkType) {
            Generation.TWO -> 10
            Generation.THREE -> 3
            Generation.FOUR -> 6
            Generation.FIVENSA -> 3
            else -> 8
        }
    }

}
