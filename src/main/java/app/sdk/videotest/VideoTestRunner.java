package app.sdk.videotest;

import java.io.IOException;

/**
 * The step before playing: finds the address of the stream that a video's URL stands for.
 */
public abstract class VideoTestRunner {
    public final String url;

    protected VideoTestRunner(String url) {
        this.url = url;
    }

    public abstract String findStream() throws IOException;
}
