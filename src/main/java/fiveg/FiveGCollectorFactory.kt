/*
 * Holds a FiveGExtractorFactory and a DeviceSdk as private constructor fields and defines no
 * methods.
 */
package fiveg

import app.sdk.core.common.DeviceSdk

class FiveGCollectorFactory(
    private val fiveGExtractorFactory: FiveGExtractorFactory,
    private val deviceSdk: DeviceSdk,
)
