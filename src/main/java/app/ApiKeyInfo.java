package app;

/**
 * The values read from the client key: credentials and the two endpoints.
 */
public class ApiKeyInfo {

    public final String hmacKey;
    public final String clientId;
    public final String clientSecret;
    public final String clientCode;
    public final String apiEndpoint;
    public final String dataEndpoint;

    public String sentryUrl;

    public ApiKeyInfo(String hmacKey, String clientId, String clientSecret, String clientCode,
                      String apiEndpoint, String dataEndpoint) {
        this.hmacKey = hmacKey;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientCode = clientCode;
        this.apiEndpoint = apiEndpoint;
        this.dataEndpoint = dataEndpoint;
    }
}
