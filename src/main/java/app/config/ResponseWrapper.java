package app.config;

import java.io.IOException;

import q.c0;
import q.d0;

public class ResponseWrapper {
    public final c0 response;

    public ResponseWrapper(c0 response) {
        this.response = response;
    }

    /**
     * The body is always closed; if reading fails, an empty string is returned.
     */
    public String readBody() {
        d0 body = response.j;
        byte[] bytes = new byte[0];

        try {
            bytes = body.bytes();
        } catch (IOException e) {
            String message = "Cannot read response body for request: " + response.c.a;
        } finally {
            body.close();
        }

        // Decodes with the platform default charset.
        return new String(bytes);
    }
}
