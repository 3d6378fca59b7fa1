package encoding;

/**
 * Marker interface with two type parameters.
 */
public interface Codec<T, U>{
}
