package app.jobs.measure

import api.secrets.crypto.SecretsCryptor
import app.apikey.ApiKeyDecryptor
import app.apikey.Base64Decoder
import app.sdk.core.domain.job.JobCallback

/** Keeps what a job reported, in order. */
class JobTestCallback : JobCallback {
    val calls = mutableListOf<String>()
    var finished: Any? = null

    override fun onJobResult(jobName: String, result: Any?) {
        calls += "result"
    }

    override fun onJobFinished(jobName: String, result: Any?) {
        calls += "finished"
        finished = result
    }

    override fun onJobError(jobName: String, message: String) {
        calls += "error"
    }
}

/** A client key of the SDK's eight-part form (AES key 0..31) holding these values (id, secret, hmac, code, api, data, sentry). */
fun ownClientKey(vararg values: String): String {
    val cipher = SecretsCryptor.AesCipher(ApiKeyDecryptor(Base64Decoder()))
    val key = ByteArray(32) { it.toByte() }
    return (listOf(Base64Decoder().encode(key)) + values.map { Base64Decoder().encode(cipher.encrypt(key, it.toByteArray())) }).joinToString("&")
}
