/*
 * Wraps an OkHttp response so its body can be read once as a string, with read failures reported
 * unchecked.
 */
package app.config;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseWrapper {
    public final Response response;

    public ResponseWrapper(Response response) {
        this.response = response;
    }

    /**
     * The body is always closed; if reading fails, an UncheckedIOException is thrown.
     */
    public String readBody() {
        // A response without a body gives null here, so a NullPointerException escapes. The bytes
        // are decoded in the platform default charset, and the closed body cannot be read again.
        ResponseBody body = response.body();
        byte[] bytes = new byte[0];

        try {
            bytes = body.bytes();
        } catch (IOException e) {
            String message = "Cannot read response body for request: " + response.request().url();
            throw new UncheckedIOException(message, e);
        } finally {
            body.close();
        }

        return new String(bytes);
    }
}
