package api.secrets.crypto

import api.core.reporting.CrashReporter
import app.apikey.ApiKeyDecryptor
import app.apikey.Base64Decoder
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** What the eight-part client key is read and rewritten with. */
class SecretsCryptor(
    val encoder: Base64Decoder,
    val cryptor: AesCipher,
    val charset: Charset,
    val crashReporter: CrashReporter
) {
    /** AES/CBC with the IV in front of the data, as ApiKeyDecryptor reads it. */
    class AesCipher(private val decryptor: ApiKeyDecryptor) {
        fun decrypt(key: ByteArray, encrypted: ByteArray): ByteArray = decryptor.decryptAes(key, encrypted)

        fun encrypt(key: ByteArray, data: ByteArray): ByteArray {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return iv + cipher.doFinal(data)
        }
    }
}
