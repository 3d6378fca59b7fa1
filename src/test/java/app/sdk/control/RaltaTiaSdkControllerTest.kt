package app.sdk.control

import android.app.Application
import api.secrets.TaskSdk
import api.secrets.crypto.SecretsCryptor
import app.apikey.ApiKeyDecryptor
import app.apikey.Base64Decoder
import com.raltatia.sdk.data.task.TaskSdkService
import lib.sdk.shared.base.SdkDependencies
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The task SDK's background run starts only after a client key gave credentials (the key check).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RaltaTiaSdkControllerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** A key of the SDK's eight-part form made from this test's own AES key (0..31) and values, encrypted with keyStart.. */
    private fun ownKey(keyStart: Int, vararg values: String): String {
        val key = ByteArray(32) { (keyStart + it).toByte() }
        val cipher = SecretsCryptor.AesCipher(ApiKeyDecryptor(Base64Decoder()))
        return (listOf(Base64Decoder().encode(ByteArray(32) { it.toByte() })) + values.map { Base64Decoder().encode(cipher.encrypt(key, it.toByteArray())) })
            .joinToString("&")
    }

    @Test
    fun backgroundRunStartsOnlyWithReadableKey() {
        val controller = RaltaTiaSdkController(app, PreferencesManager.getInstance())

        val values = arrayOf("client-1", "secret", "hmac", "code", "http://127.0.0.1:1/api", "http://127.0.0.1:1/data", "http://127.0.0.1:1/s")
        // Values encrypted with another AES key than the one the key names.
        TaskSdk.initialise(app, ownKey(1, *values))
        controller.startBackgroundSdk()
        assertNull(SdkDependencies.INSTANCE.getApiSecret())
        assertNull(shadowOf(app).nextStartedService)

        controller.stopBackgroundSdk()
        TaskSdk.initialise(app, ownKey(0, *values))
        controller.startBackgroundSdk()
        assertEquals("client-1", SdkDependencies.INSTANCE.getApiSecret()!!.id)
        assertEquals(TaskSdkService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
