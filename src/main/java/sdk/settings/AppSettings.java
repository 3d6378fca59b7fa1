package sdk.settings;

/**
 * The SDK's settings as handed around; AppConfig is the one implementation.
 */
public interface AppSettings {
}
