/*
 * Decrypts AES-CBC payloads whose first 16 bytes are the IV, and recovers the AES key for API keys
 * from an embedded Base64 constant. decryptApiKey splits that constant's decoded bytes into two
 * interleaved halves and XORs them with xorBytes, which yields Base64 text. It decodes that text
 * into the key, then passes the key and the Base64-decoded API key to decryptAes. The injected
 * decoder does every Base64 step, and nothing changes after construction.
 */
package app.apikey;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiKeyDecryptor {

    public Base64Decoder decoder;

    static {
        Charset.forName("UTF-8");
    }

    public ApiKeyDecryptor(Base64Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * The key must have a valid AES length of 16, 24 or 32 bytes, or init throws
     * InvalidKeyException. If the input is shorter than 16 bytes, the second copyOfRange throws
     * IllegalArgumentException because its start is past its end.
     */
    public byte[] decryptAes(
        byte[] encryptedSalt,
        byte[] encrypted
    ) throws
        NoSuchPaddingException,
        InvalidAlgorithmParameterException,
        NoSuchAlgorithmException,
        IllegalBlockSizeException,
        BadPaddingException,
        InvalidKeyException
    {
        byte[] iv = Arrays.copyOfRange(encrypted, 0, 16);
        byte[] encryptedData = Arrays.copyOfRange(encrypted, 16, encrypted.length);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec spec = new SecretKeySpec(encryptedSalt, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Mode 2 is Cipher.DECRYPT_MODE. With PKCS7 padding, a wrong key or IV usually shows up as
        // BadPaddingException from doFinal.
        cipher.init(2, spec, ivSpec);
        return cipher.doFinal(encryptedData);
    }

    public String decryptApiKey(String apiKey) throws
        NoSuchPaddingException,
        InvalidAlgorithmParameterException,
        NoSuchAlgorithmException,
        IllegalBlockSizeException,
        BadPaddingException,
        InvalidKeyException
    {
        byte[] encryptedKey = decoder.decode("j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==");
        // An odd-length array drops its last byte. For decoded bytes [k0, m0, k1, m1], the halves
        // are [k0, k1] and [m0, m1].
        int len = encryptedKey.length / 2;
        byte[] encryptedSaltPartOne = new byte[len];
        byte[] encryptedSaltPartTwo = new byte[len];

        // Even bytes hold the masked key, odd bytes the XOR mask
        for (int i = 0; i < len; i++) {
            encryptedSaltPartOne[i] = encryptedKey[i * 2];
            encryptedSaltPartTwo[i] = encryptedKey[i * 2 + 1];
        }

        byte[] encryptedSalt = xorBytes(encryptedSaltPartOne, encryptedSaltPartTwo);
        
        // The XOR result is Base64 text, read in the platform default charset, so a second decode
        // is needed to get the raw AES key bytes.
        byte[] salt = decoder.decode(new String(encryptedSalt));
        byte[] encrypted = decoder.decode(apiKey);
        byte[] decrypted = decryptAes(salt, encrypted);

        return new String(decrypted);
    }

    /**
     * Returns an empty array if either input is empty or the first is longer than the second;
     * otherwise the result has the first input's length. Because idx stays below len1, idx % len1
     * equals idx, so bytes pair up index for index; for example, 0x0F ^ 0x3C gives 0x33.
     */
    private byte[] xorBytes(
        byte[] encryptedSaltPartOne,
        byte[] encryptedSaltPartTwo
    ) {
        int len1 = encryptedSaltPartOne.length;
        int len2 = encryptedSaltPartTwo.length;

        if (len1 == 0 || len2 == 0) {
            return new byte[0];
        }

        if (len1 > len2) {
            return new byte[0];
        }

        byte[] resultBytes = new byte[len1];
        for (int idx = 0; idx < len1; idx += 1) {
            int res = encryptedSaltPartOne[idx] ^ encryptedSaltPartTwo[idx % len1];
            resultBytes[idx] = (byte) res;
        }

        return resultBytes;
    }
}
