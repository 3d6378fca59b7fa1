package sdk.core.common.utils;

/**
 * Bytes as text.
 */
public final class ByteFormatter {
    private ByteFormatter() {
    }

    /**
     * Each byte as two lower-case hex digits, joined by the separator.
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
