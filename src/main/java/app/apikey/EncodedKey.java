/*
 * Holds one client key string in a mutable public field.
 */
package app.apikey;

public class EncodedKey {
    public String clientKey;

    public EncodedKey(String clientKey) {
        this.clientKey = clientKey;
    }
}
