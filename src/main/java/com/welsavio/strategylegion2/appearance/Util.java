/*
 * Converts dp and sp values to pixels using the current activity's display metrics, and hashes
 * strings to lowercase hex MD5.
 */
package com.welsavio.strategylegion2.appearance;

import android.text.TextUtils;

import com.welsavio.strategylegion2.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 1.5 is 7.5,
     * plus 0.5 gives 8.
     */
    public static int dp(float value) {
        float density = AppUtils.getCurActivity().getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * scaledDensity includes the user's font-size setting; the same round-half-up step is applied.
     */
    public static int sp(float value) {
        float scale = AppUtils.getCurActivity().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Null or empty input returns an empty string without hashing.
     */
    public static String getMD5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed as its
            // default-charset bytes.
            byte[] bytes = md5.digest(input.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps negative bytes to 0..255, and single digits are
                // left-padded. Each of the 16 bytes therefore gives two hex chars, making 32 in
                // all; byte 0x0a becomes "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }
}
