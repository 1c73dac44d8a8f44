/*
 * Turns a key string and content into a signature string, or into null when any step fails.
 */
package com.welsavio.strategylegion2;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

// 支付宝订单签名: RSA(SHA1WithRSA), 私钥为Base64编码的PKCS#8
public class SignUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));

            // NO_WRAP makes the Base64 signature a single line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
