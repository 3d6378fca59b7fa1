package app.config;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import org.junit.Test;

public class ResponseWrapperTest {

    @Test
    public void unreadableBodyFailsTheReadAndIsClosed() {
        final boolean[] closed = {false};
        Source failing = new Source() {
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
            @Override public Timeout timeout() { return Timeout.NONE; }
            @Override public void close() { closed[0] = true; }
        };
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/default_config.json").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, -1L, Okio.buffer(failing)))
                .build();

        try {
            new ResponseWrapper(response).readBody();
            fail("an unreadable body gave text");
        } catch (UncheckedIOException expected) {
            assertTrue(closed[0]);
        }
    }
}
