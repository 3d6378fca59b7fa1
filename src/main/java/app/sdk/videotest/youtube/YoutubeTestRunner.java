package app.sdk.videotest.youtube;

import java.io.IOException;

import app.sdk.network.RequestPerformer;
import app.sdk.videotest.VideoTestRunner;
import sdk.core.utils.ConnectionInfoProvider;

/**
 * Asks the video-info page for the video and takes the stream it names.
 */
public class YoutubeTestRunner extends VideoTestRunner {
    public final ConnectionInfoProvider source;
    public final RequestPerformer performer;
    public final YoutubeTestFactory factory;

    public YoutubeTestRunner(ConnectionInfoProvider source, RequestPerformer performer, String url, YoutubeTestFactory factory) {
        super(url);
        this.source = source;
        this.performer = performer;
        this.factory = factory;
    }

    @Override
    public String findStream() throws IOException {
        if (!source.hasConnection()) {
            throw new IOException("No connection");
        }
        return factory.findStreamUrl(performer.get(url));
    }
}
