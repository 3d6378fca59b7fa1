package app.measurement.sdk.internal.core.network;

public class UrlHelper {
    public static boolean isHttps(String url) {
        return url != null && url.regionMatches(true, 0, "https:", 0, 6);
    }
}
