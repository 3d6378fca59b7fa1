package app.sdk.videotest.youtube;

import java.io.IOException;
import java.net.URLDecoder;

/**
 * Reads the stream address out of a video-info answer (form-encoded: the first url= value).
 */
public class YoutubeTestFactory {
    public String findStreamUrl(String videoInfo) throws IOException {
        for (String part : videoInfo.split("[&,]")) {
            if (part.startsWith("url=")) {
                return URLDecoder.decode(part.substring(4), "UTF-8");
            }
        }
        throw new IOException("No stream in the video info");
    }
}
