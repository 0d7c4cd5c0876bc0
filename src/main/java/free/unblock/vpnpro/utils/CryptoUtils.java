/*
 * Wraps AESCryptor.crypt in Base64. encrypt runs mode 0 over the string's platform-default bytes
 * and encodes the result; decrypt decodes and runs mode 1. Both pass the current time as the
 * second argument.
 */
package free.unblock.vpnpro.utils;

import android.util.Base64;

import com.aes.AESCryptor;

public class CryptoUtils {
    public static String encrypt(String original, String key) {
        byte[] src = original.getBytes();
        byte[] encode = AESCryptor.crypt(src, System.currentTimeMillis(), 0);
        // Base64.DEFAULT inserts line breaks in long output; decode with DEFAULT accepts them.
        String encodeStr = Base64.encodeToString(encode, Base64.DEFAULT);
        return encodeStr;
    }

    public static String decrypt(String encoded, String key) {
        byte[] encodeByte = Base64.decode(encoded, Base64.DEFAULT);
        byte[] dest = AESCryptor.crypt(encodeByte, System.currentTimeMillis(), 1);
        return new String(dest);
    }
}
