/*
 * Stores typed values in one private SharedPreferences file named "VPNDataCache". Every key maps
 * to that same file, and the key argument of getPrefs does not pick it. Plain puts commit
 * synchronously and return whether the write succeeded. Secure puts prefix the value with the
 * current millis and a marker before encrypting, so the same value encrypts differently each time;
 * secure gets decrypt and keep only the text after the marker. A read that fails returns the
 * caller's default.
 */
package free.unblock.vpnpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import free.unblock.vpnpro.xSocksApplication;

public final class DataCache {
    private static String randomMarker = "__Random__";

    private static SharedPreferences getPrefs(String key) {
        return xSocksApplication.getInstance().getSharedPreferences("VPNDataCache", Context.MODE_PRIVATE);
    }


    /**
     * commit writes on the calling thread and returns the result, unlike apply.
     */
    public static boolean putInt2(String key, int val) {
        SharedPreferences pref = getPrefs(key);
        return pref.edit().putInt(key, val).commit();
    }

    public static boolean putLong2(String key, long val) {
        SharedPreferences pref = getPrefs(key);
        return pref.edit().putLong(key, val).commit();
    }

    public static boolean putString2(String key, String val) {
        SharedPreferences pref = getPrefs(key);
        return pref.edit().putString(key, val).commit();
    }

    public static boolean putBoolean2(String key, boolean val) {
        SharedPreferences pref = getPrefs(key);
        return pref.edit().putBoolean(key, val).commit();
    }

    public static int getInt2(String key, int val) {
        SharedPreferences pref = getPrefs(key);
        return pref.getInt(key, val);
    }

    public static long getLong2(String key, long val) {
        SharedPreferences pref = getPrefs(key);
        return pref.getLong(key, val);
    }

    /**
     * A key stored as a non-string type makes getString throw, and that case returns the default.
     */
    public static String getString2(String key, String val) {
        SharedPreferences pref = getPrefs(key);
        try {
            return pref.getString(key, val);
        } catch (Exception ex) {
            return val;
        }
    }

    public static boolean getBoolean2(String key, boolean val) {
        SharedPreferences pref = getPrefs(key);
        return pref.getBoolean(key, val);
    }

    /**
     * Missing, undecryptable or non-numeric values all fall back to val.
     */
    public static int getSecureInt(String key, int val) {
        try {
            return Integer.valueOf(getSecureString(key, String.valueOf(val)));
        } catch (Exception ex) {
            return val;
        }
    }

    /**
     * A missing key makes getString2 return the plain default, whose decryption fails or lacks the
     * marker, so val comes back. Example: after putSecureString("k", "42"), the stored text
     * decrypts to "<millis>__Random__42", and the text after the first marker gives "42".
     */
    public static String getSecureString(String key, String val) {
        try {
            String sval = getString2(key, val);
            sval = CryptoUtils.decrypt(sval, xSocksApplication.getInstance().getAesPassword());
            int index = sval.indexOf(randomMarker);
            if (index >= 0)
                return sval.substring(index + randomMarker.length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    public static void putSecureInt(String key, int val) {
        try {
            putSecureString(key, String.valueOf(val));
        } catch (Exception ex) {
        }
    }

    /**
     * Failures are printed and the previous stored value, if any, is kept.
     */
    public static void putSecureString(String key, String val) {
        try {
            putString2(key, CryptoUtils.encrypt(System.currentTimeMillis() + randomMarker + val,
                    xSocksApplication.getInstance().getAesPassword()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
