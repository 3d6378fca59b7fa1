package sdk.core.measurements.video.facebook;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sdk.network.RequestPerformer;
import app.sdk.videotest.VideoTestRunner;
import sdk.core.player.PlayerConfig;
import sdk.core.utils.ConnectionInfoProvider;

/**
 * Loads the video's page and takes the stream address the page names (hd_src, sd_src or
 * playable_url).
 */
public class FacebookPlayerTest extends VideoTestRunner {
    private static final Pattern STREAM = Pattern.compile("\"(?:hd_src|sd_src|playable_url)\":\"([^\"]+)\"");
    public final ConnectionInfoProvider source;
    public final PlayerConfig config;

    public FacebookPlayerTest(ConnectionInfoProvider source, PlayerConfig config, String url) {
        super(url);
        this.source = source;
        this.config = config;
    }

    @Override
    public String findStream() throws IOException {
        if (!source.hasConnection()) {
            throw new IOException("No connection");
        }
        Matcher matcher = STREAM.matcher(new RequestPerformer().get(url));
        if (!matcher.find()) {
            throw new IOException("No stream on the video page");
        }
        return matcher.group(1).replace("\\/", "/");
    }
}
