package sdk.core.utils;

/**
 * Shows a Wi-Fi SSID as its name: WifiInfo puts a UTF-8 name in double quotes.
 */
public class SsidFormatter {
    public static String format(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
