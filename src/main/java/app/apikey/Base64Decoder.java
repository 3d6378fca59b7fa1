/*
 * Wraps Android Base64, using NO_WRAP (flag value 2) for both decoding and encoding.
 */
package app.apikey;

import android.util.Base64;

public class Base64Decoder {
    public byte[] decode(String encoded) {
        return Base64.decode(encoded, 2);
    }

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
