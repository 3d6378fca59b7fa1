package internal.sdk.common.current.core.data.sources;

/**
 * Supplies the experimental 5G field's text at save time.
 */
public interface ExperimentalSource {
    String getValue();
}
