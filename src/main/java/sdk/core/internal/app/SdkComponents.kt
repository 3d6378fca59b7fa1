package sdk.core.internal.app

import app.core.DeviceSdk

class SdkComponents {
    private val deviceSdk = DeviceSdk()

    fun deviceSdk(): DeviceSdk = deviceSdk

    companion object {
        val instance = SdkComponents()
    }
}
