/*
 * Turns the stored client key into client credentials and endpoints, held on one shared instance.
 * load reads the key from preferences and first tries parseApiKey, which decrypts it through
 * ApiKeyDecryptor and reads a JSON document. If that fails and the key is non-empty, it falls back
 * to an ampersand-separated format that is decrypted field by field. A successful load overwrites
 * the instance's public fields, while any failure leaves them as they were.
 */
package app.apikey;

import android.text.TextUtils;

import app.ApiKeyInfo;
import app.util.PrefStore;
import com.raltatia.datacollection.exceptions.ApiKeyErrorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoProvider implements ApiKeyProvider {

    public String hmacKey;

    public String clientId;
    public String clientSecret;

    public String sentryUrl;
    public String apiEndpoint;
    public String dataEndpoint;

    /**
     * This placeholder stays until a key parses in either format.
     */
    public String clientCode = "no-client-code-set";

    public final Base64Decoder decoder = new Base64Decoder();
    public final ApiKeyDecryptor decryptor = new ApiKeyDecryptor(decoder);

    /**
     * JVM class initialization creates the instance once, on first access to this holder.
     */
    public static final class ApiKeyManagerHolder {
        public static final DeviceInfoProvider instance = new DeviceInfoProvider();
    }

    /**
     * Decryption failures, including malformed Base64 and input under 16 bytes, become error [1].
     * The decrypted text must be a JSON object: "client" must hold the strings hmac, id, secret,
     * code and sentryUrl, and "endpoints" must hold api and data. Any missing entry becomes error
     * [2].
     */
    public ApiKeyInfo parseApiKey(String apiKey) throws ApiKeyErrorException {
        Thread.currentThread().getName();

        String decryptedApiKey;

        try {
            decryptedApiKey = decryptor.decryptApiKey(apiKey);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | IllegalArgumentException | NullPointerException e) {
            throw new ApiKeyErrorException(
                "Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.");
        }

        String hmac;
        String id;
        String secret;
        String code;
        String sentry;
        String api;
        String data;

        try {
            JSONObject root = new JSONObject(decryptedApiKey);
            JSONObject client = root.getJSONObject("client");
            hmac = client.getString("hmac");
            id = client.getString("id");
            secret = client.getString("secret");
            code = client.getString("code");
            sentry = client.getString("sentryUrl");
            JSONObject endpoints = root.getJSONObject("endpoints");
            api = endpoints.getString("api");
            data = endpoints.getString("data");
        } catch (JSONException e) {
            throw new ApiKeyErrorException(
                "Problem with API KEY [2]. Please make sure you've used the correct one, or contact SDK developer.");
        }

        // The constructor takes hmac, id, secret, code, api, data in that order; sentryUrl is not
        // a constructor argument, so it is set afterwards.
        ApiKeyInfo info = new ApiKeyInfo(hmac, id, secret, code, api, data);
        info.sentryUrl = sentry;
        return info;
    }

    public static DeviceInfoProvider load(PrefStore prefStore) {
        DeviceInfoProvider instance = ApiKeyManagerHolder.instance;

        // A missing preference yields the default, which fails parsing and is returned unchanged
        // below without a fallback attempt.
        String clientKey = prefStore.getPreferences().getString("key_client_key", "");

        ApiKeyInfo apiKeyInfo;

        try {
            apiKeyInfo = instance.parseApiKey(clientKey);

            instance.clientId = apiKeyInfo.clientId;
            instance.clientSecret = apiKeyInfo.clientSecret;
            instance.hmacKey = apiKeyInfo.hmacKey;
            instance.clientCode = apiKeyInfo.clientCode;
            instance.sentryUrl = apiKeyInfo.sentryUrl;
            instance.dataEndpoint = apiKeyInfo.dataEndpoint;
            instance.apiEndpoint = apiKeyInfo.apiEndpoint;

            return instance;
        } catch (ApiKeyErrorException unused) {
        }

        // Only a non-empty key that is not in the JSON format reaches the fallback.
        if (TextUtils.isEmpty(clientKey)) {
            return instance;
        }

        ApiKeyInfo info = null;

        // Fallback: the stored key holds the AES key followed by the separately encrypted values
        try {
            Base64Decoder base64Decoder = instance.decoder;
            ApiKeyDecryptor apiKeyDecryptor = instance.decryptor;
            // The key must split into at least eight parts. Part 0 is the Base64 AES key, and
            // parts 1 to 7 are Base64 IV-plus-ciphertext for client id, secret, HMAC key, client
            // code, API endpoint, data endpoint and Sentry URL, in that order. Fewer parts throw
            // ArrayIndexOutOfBoundsException, which the catch swallows, leaving info null; extra
            // parts are ignored.
            String[] parts = clientKey.split("&");
            byte[] keyBytes = base64Decoder.decode(parts[0]);
            byte[] decodedClientId = base64Decoder.decode(parts[1]);
            byte[] decodedClientSecret = base64Decoder.decode(parts[2]);
            byte[] decodedHmacKey = base64Decoder.decode(parts[3]);
            byte[] decodedClientCode = base64Decoder.decode(parts[4]);
            byte[] decodedApiEndpoint = base64Decoder.decode(parts[5]);
            byte[] decodedDataEndpoint = base64Decoder.decode(parts[6]);
            byte[] decodedSentryUrl = base64Decoder.decode(parts[7]);
            byte[] decryptedClientId = apiKeyDecryptor.decryptAes(keyBytes, decodedClientId);
            byte[] decryptedClientSecret = apiKeyDecryptor.decryptAes(keyBytes, decodedClientSecret);
            byte[] decryptedHmacKey = apiKeyDecryptor.decryptAes(keyBytes, decodedHmacKey);
            byte[] decryptedClientCode = apiKeyDecryptor.decryptAes(keyBytes, decodedClientCode);
            byte[] decryptedApiEndpoint = apiKeyDecryptor.decryptAes(keyBytes, decodedApiEndpoint);
            byte[] decryptedDataEndpoint = apiKeyDecryptor.decryptAes(keyBytes, decodedDataEndpoint);
            byte[] decryptedSentryUrl = apiKeyDecryptor.decryptAes(keyBytes, decodedSentryUrl);
            // Arguments are reordered to match the constructor, with the HMAC key first.
            info = new ApiKeyInfo(
                new String(decryptedHmacKey), new String(decryptedClientId),
                new String(decryptedClientSecret), new String(decryptedClientCode),
                new String(decryptedApiEndpoint), new String(decryptedDataEndpoint));
            info.sentryUrl = new String(decryptedSentryUrl);
        } catch (Exception unused) {
        }

        // info is set only if all seven fields decrypted.
        if (info != null) {
            instance.clientId = info.clientId;
            instance.clientSecret = info.clientSecret;
            instance.hmacKey = info.hmacKey;
            instance.clientCode = info.clientCode;
            instance.sentryUrl = info.sentryUrl;
            instance.dataEndpoint = info.dataEndpoint;
            instance.apiEndpoint = info.apiEndpoint;
        }

        return instance;
    }
}
