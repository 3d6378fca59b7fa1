package encoding;

/**
 * Marker interface for a type parameter T.
 */
public interface Decoder<T> {
}
