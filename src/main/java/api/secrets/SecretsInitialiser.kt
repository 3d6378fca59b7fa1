/*
 * Turns a stored secrets string into an ApiSecret, accepting two formats. A string of eight
 * ampersand-separated parts is decoded with secretsCryptor.encoder, and each field is decrypted
 * with the key held in the first part. Any other string goes to ApiKeyDecryptor and is read as
 * JSON with client and endpoints objects. When an eight-part string yields a data endpoint lacking
 * the sentinel text, the fields are reordered and re-encrypted under a new random key into a fresh
 * eight-part string, and the string and secrets come back together in InitialisedSecretsResult.
 */
package api.secrets

import api.core.reporting.CrashReporter
import api.secrets.crypto.SecretsCryptor
import api.secrets.model.ApiSecret
import app.apikey.ApiKeyDecryptor
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import org.json.JSONObject

/**
 * dataApiSentinelValue is used only as a substring test on the decrypted data endpoint; a match
 * leaves an eight-part input unchanged.
 */
class SecretsInitialiser(
    private val cryptor: ApiKeyDecryptor,
    private val secretsCryptor: SecretsCryptor,
    private val dataApiSentinelValue: String = "https://data-api"
) {
    /**
     * Read only on the JSON path, when decryptApiKey throws IllegalArgumentException, so it must
     * be assigned before such a call or Kotlin throws UninitializedPropertyAccessException; the
     * re-encryption path reports through secretsCryptor.crashReporter instead.
     */
    lateinit var crashReporter: CrashReporter
    fun initialise(encryptedApiSecrets: String): InitialisedSecretsResult {
        // The format is chosen by part count alone: exactly seven ampersands give eight parts even
        // when some are empty, e.g. "a&b&&&&&&" splits into 8, and any other count takes the JSON
        // path.
        val isMigrated = encryptedApiSecrets.split("&").size == 8
        val apiSecrets: ApiSecret? = if (isMigrated) {
            try {
                // Layout: key, id, secret, hmac, code, apiEndpoint, dataEndpoint, sentryUrl
                val encryptedValuesArr = encryptedApiSecrets.split("&")
                // Every part is decoded before any decryption, and the first part serves as the
                // key for all seven fields.
                val key = secretsCryptor.encoder.decode(encryptedValuesArr[0])
                val encryptedId = secretsCryptor.encoder.decode(encryptedValuesArr[1])
                val encryptedSecret = secretsCryptor.encoder.decode(encryptedValuesArr[2])
                val encryptedHmac = secretsCryptor.encoder.decode(encryptedValuesArr[3])
                val encryptedCode = secretsCryptor.encoder.decode(encryptedValuesArr[4])
                val encryptedApiEndpoint = secretsCryptor.encoder.decode(encryptedValuesArr[5])
                val encryptedDataEndpoint = secretsCryptor.encoder.decode(encryptedValuesArr[6])
                val encryptedSentryUrl = secretsCryptor.encoder.decode(encryptedValuesArr[7])


                // All fields share one key; the first field that fails to decrypt aborts the rest
                // through the catch below.
                val id = secretsCryptor.cryptor.decrypt(key, encryptedId)
                val secret = secretsCryptor.cryptor.decrypt(key, encryptedSecret)
                val hmac = secretsCryptor.cryptor.decrypt(key, encryptedHmac)
                val code = secretsCryptor.cryptor.decrypt(key, encryptedCode)
                val apiEndpoint = secretsCryptor.cryptor.decrypt(key, encryptedApiEndpoint)
                val dataEndpoint = secretsCryptor.cryptor.decrypt(key, encryptedDataEndpoint)
                val sentryUrl = secretsCryptor.cryptor.decrypt(key, encryptedSentryUrl)

                // Kotlin's String(ByteArray) reads the bytes as UTF-8, while re-encryption below
                // uses secretsCryptor.charset. Here sentryUrl is the fifth argument and the two
                // endpoints are sixth and seventh.
                ApiSecret(
                    String(hmac),
                    String(id),
                    String(secret),
                    String(code),
                    String(sentryUrl),
                    String(apiEndpoint),
                    String(dataEndpoint)
                )
            } catch (e: Exception) {
                e.toString()
                // Only these six crypto exception types turn a bad key or ciphertext into null
                // secrets; anything else, such as an error from decode, is rethrown to the caller.
                if (e is NoSuchPaddingException
                    || e is NoSuchAlgorithmException
                    || e is InvalidKeyException
                    || e is BadPaddingException
                    || e is InvalidAlgorithmParameterException
                    || e is IllegalBlockSizeException
                ) {
                    null
                } else {
                    throw e
                }
            }
        } else {
            // An IllegalArgumentException is reported and mapped to an empty string, and ifEmpty
            // turns both that and an empty decryption result into null, so no JSON is parsed.
            val decodedApiSecretsString = try {
                cryptor.decryptApiKey(encryptedApiSecrets)
            } catch (e: IllegalArgumentException) {
                crashReporter.report("Secrets: Something went wrong with decoding ApiSecret: " + e.localizedMessage)
                ""
            }.ifEmpty { null }

            decodedApiSecretsString?.let {

                // JSONObject, getJSONObject and getString throw JSONException for malformed text
                // or a missing client, endpoints or field key, and nothing here catches it.
                val jsonObject = JSONObject(it)
                val clientObj = jsonObject.getJSONObject("client")
                val endpointsObj = jsonObject.getJSONObject("endpoints")

                ApiSecret(
                    clientObj.getString("hmac"),
                    clientObj.getString("id"),
                    clientObj.getString("secret"),
                    clientObj.getString("code"),
                    clientObj.getString("sentryUrl"),
                    endpointsObj.getString("api"),
                    endpointsObj.getString("data")
                )
            }
        }


        // Only a parsed eight-part string whose data endpoint lacks the sentinel is rewritten;
        // every other case, including null secrets, reaches the else branch.
        return when {

            // Compared with the decrypt step, apiEndpoint becomes the fifth constructor argument,
            // dataEndpoint the sixth and sentryUrl the seventh, while the first four stay put.
            isMigrated && apiSecrets != null && !apiSecrets.dataEndpoint.contains(dataApiSentinelValue) -> {
                // Move the endpoint fields into place and re-encrypt the result
                val migratedApiSecrets = ApiSecret(
                    apiSecrets.hmac,
                    apiSecrets.id,
                    apiSecrets.secret,
                    apiSecrets.code,
                    apiSecrets.apiEndpoint,
                    apiSecrets.dataEndpoint,
                    apiSecrets.sentryUrl
                )

                // A new key is made on every rewrite, so two calls on the same input give
                // different strings; the key is stored, only encoded, as the first part, matching
                // how the parse step reads it.
                val encryptedApiSecrets = try {
                    val random = SecureRandom()
                    val keyGenerator = KeyGenerator.getInstance("AES")
                    // KeyGenerator.getInstance throws NoSuchAlgorithmException if AES is
                    // unavailable, which the catch maps to null.
                    keyGenerator.init(256, random)
                    val key = keyGenerator.generateKey()

                    val keyBytes = key.encoded

                    // Each field is turned into bytes with secretsCryptor.charset and encrypted
                    // separately with the same key bytes.
                    val idEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.id.toByteArray(secretsCryptor.charset))
                    val secretEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.secret.toByteArray(secretsCryptor.charset))
                    val hmacEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.hmac.toByteArray(secretsCryptor.charset))
                    val codeEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.code.toByteArray(secretsCryptor.charset))
                    val apiEndpointEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.apiEndpoint.toByteArray(secretsCryptor.charset))
                    val dataEndpointEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.dataEndpoint.toByteArray(secretsCryptor.charset))
                    val sentryUrlEnc = secretsCryptor.cryptor.encrypt(keyBytes, migratedApiSecrets.sentryUrl.toByteArray(secretsCryptor.charset))


                    val keyEnc = secretsCryptor.encoder.encode(keyBytes)
                    val idEncEnc = secretsCryptor.encoder.encode(idEnc)
                    val secretEncEnc = secretsCryptor.encoder.encode(secretEnc)
                    val hmacEncEnc = secretsCryptor.encoder.encode(hmacEnc)
                    val codeEncEnc = secretsCryptor.encoder.encode(codeEnc)
                    val apiEndpointEncEnc = secretsCryptor.encoder.encode(apiEndpointEnc)
                    val dataEndpointEncEnc = secretsCryptor.encoder.encode(dataEndpointEnc)
                    val sentryEncEnc = secretsCryptor.encoder.encode(sentryUrlEnc)

                    // The parts are joined in the order the parse step reads them, so a successful
                    // result splits into eight parts and takes the eight-part path on the next
                    // call.
                    String.format(
                        Locale.getDefault(),
                        "%s&%s&%s&%s&%s&%s&%s&%s",
                        keyEnc,
                        idEncEnc,
                        secretEncEnc,
                        hmacEncEnc,
                        codeEncEnc,
                        apiEndpointEncEnc,
                        dataEndpointEncEnc,
                        sentryEncEnc
                    )

                } catch (e: Exception) {
                    // Every exception is reported first, including those rethrown below.
                    secretsCryptor.crashReporter.report("Error encrypting secret : $e")

                    // A caught crypto failure leaves the new string null while the reordered
                    // secrets are still returned; InvalidAlgorithmParameterException is not listed
                    // here, so it is rethrown.
                    when (e) {
                        is NoSuchPaddingException,
                        is NoSuchAlgorithmException,
                        is InvalidKeyException,
                        is BadPaddingException,
                        is IllegalBlockSizeException -> null
                        else -> {
                            throw e
                        }
                    }

                }

                InitialisedSecretsResult(encryptedApiSecrets, migratedApiSecrets)
            }
            else -> {
                // Returns the caller's input string as given, paired with the parsed secrets, or
                // with null when decryption failed or the JSON path got an empty result.
                InitialisedSecretsResult(encryptedApiSecrets, apiSecrets)
            }
        }
    }

    /**
     * encryptedApiSecrets is null only when re-encryption hit a caught crypto failure; apiSecret
     * is null after a caught decryption failure or an empty JSON-path result.
     */
    data class InitialisedSecretsResult(val encryptedApiSecrets: String?, val apiSecret: ApiSecret?)
}
