package internal.sdk.common.current.core;

/**
 * The SDK core; its instance is there once the classes load, so callers use it as a guard.
 */
public class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public static SdkCore getInstance() {
        return INSTANCE;
    }
}
