/*
 * Marker interface with no members, implemented by DeviceInfoProvider.
 */
package app.apikey;

public interface ApiKeyProvider {
}
