/*
 * Supplies one shared EncodingProvider instance; the class declares no other members.
 */
package encoding.impl;

import encoding.spi.provider.EncodingProvider;

public final class DefaultCodec implements EncodingProvider {

    /** Shared stateless instance. */
    public static final DefaultCodec INSTANCE = new DefaultCodec();

}
