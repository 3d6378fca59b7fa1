package app.measurement;

import app.sdk.videotest.VideoTestRunner;

/**
 * A video test whose source's resource is the stream's address itself.
 */
public abstract class StreamingVideoTest extends TaskExecuteExponentialBackoff {
    public StreamingVideoTest() {
        super("%s");
    }

    @Override
    public VideoTestRunner createTest(String url) {
        return new VideoTestRunner(url) {
            @Override
            public String findStream() {
                return url;
            }
        };
    }
}
