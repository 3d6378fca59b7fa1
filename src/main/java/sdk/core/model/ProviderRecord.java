package sdk.core.model;

/**
 * A configured video provider: the test name it is run under, the provider's name, and its
 * resource (the stream's address, or the video id that a page-based test puts into its page URL).
 */
public class ProviderRecord {
    public String name;
    public String providerName;
    public String url;

    public ProviderRecord(String name, String providerName, String url) {
        this.name = name;
        this.providerName = providerName;
        this.url = url;
    }
}
