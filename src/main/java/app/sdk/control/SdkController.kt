package app.sdk.control

/**
 * One collection SDK as the app drives it; registered twice in Koin, qualified OLD_SDK and NEW_SDK.
 */
interface SdkController {
    fun setEnabled(enabled: Boolean)
    fun getClientIdentifier(): String
    fun enableSdk()
    fun disableSdk()
    fun isSdkEnabled(): Boolean
    fun startBackgroundSdk()
    fun stopBackgroundSdk()
    fun isSdkProcess(processName: String): Boolean
}
