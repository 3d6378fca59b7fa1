package app.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Bodies and signatures of the upload requests. The signature (header X-hmac, version 2) is the
 * HMAC-SHA256 of the exact body bytes under the client's hmac key, in lower-case hex.
 */
public class RequestUtils {

    public static RequestBody createBody(byte[] data) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
    }

    public static String computeHmac(byte[] data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signRequest(byte[] data, Request.Builder builder, String key) {
        builder.addHeader("X-hmac", computeHmac(data, key));
        builder.addHeader("X-hmac-version", "2");
    }
}
