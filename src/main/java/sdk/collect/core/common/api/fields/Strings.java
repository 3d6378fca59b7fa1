package sdk.collect.core.common.api.fields;

/**
 * Text helpers for stored fields.
 */
public final class Strings {
    private Strings() {
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
