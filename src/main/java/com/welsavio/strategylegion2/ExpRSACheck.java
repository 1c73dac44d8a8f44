/*
 * Checks at startup that the installed package is signed by the expected certificate, and ends the
 * process otherwise. verifyAppSignature asks PackageManager for the signer certificates, using the
 * signing-certificate API on Android P and later and the older signatures field before that. It
 * turns each certificate into the lowercase hex MD5 of its DER-encoded X.509 form and requires
 * every digest to be in the expected list. A failed lookup yields false and leads to exit.
 */
package com.welsavio.strategylegion2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ExpRSACheck
{
    public static strategylegion g_game;

    /**
     * These prefix and suffix pieces are joined with the middle part in verifyAppSignature to form
     * the expected fingerprint in each letter case.
     */
    public static String md5_pre_uppercase = "7F";
    public static String md5_end_uppercase = "BA";
    public static String md5_pre_lowercase = "7f";
    public static String md5_end_lowercase = "ba";

    public static void
    Init(strategylegion game)
    {
        g_game = game;
    }

    public static void
    do_init_after_policy()
    {
        check_rsa_and_exit_while_error();
    }

    public static void
    check_rsa_and_exit_while_error()
    {
        if (verifyAppSignature(g_game) == false) {
            exp_do_exit();
        }
    }

    public static void
    exp_do_exit()
    {
        // Ends the whole process with status 0.
        System.exit(0);

        for (int i = 0; i >= 0; i++) {

        }
    }


    /**
     * Parses the raw signature bytes as an X.509 certificate; returns null if parsing fails.
     */
    public static X509Certificate
    getCertificateFromSignature(Signature signature)
    {
        byte[] certificateBytes = signature.toByteArray();

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificateBytes));
            return cert;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String
    getMD5Fingerprint3(Signature mSig) throws
            CertificateEncodingException, NoSuchAlgorithmException
    {

        byte[] cert = getCertificateFromSignature(mSig).getEncoded();

        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(cert);
        byte[] digval = digest.digest();

        StringBuilder strBuilder = new StringBuilder();
        for (byte b : digval) {
            // Masking with 0xFF turns the signed byte into 0 to 255. A one-digit result is padded,
            // for example byte 0x0A gives "a", which becomes "0a", so the 16-byte digest always
            // yields 32 characters.
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                strBuilder.append('0');
            }
            strBuilder.append(hex);
        }


        String s = strBuilder.toString();

        return s;
    }

    public static String
    signatureDigest_one(Signature sig)
    {
        try {
            // Any exception becomes a null list entry, which matches no expected fingerprint.
            return getMD5Fingerprint3(sig).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<String>
    signatureDigest(Signature[] sigs)
    {
        List<String> digestList = new ArrayList<String>();

        for (Signature sig : sigs) {
            if (sig != null) {
                digestList.add(signatureDigest_one(sig));
            }
        }
        return digestList;
    }

    private static List<String>
    getSignatures(PackageManager manager, String packageName)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null) {
                    return null;
                }

                if (packageInfo.signingInfo != null) {
                    // With several signers all current signers are checked; otherwise the whole
                    // rotation history is, so every past signing certificate must match too.
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        return signatureDigest(packageInfo.signingInfo.getApkContentsSigners());
                    }

                    return signatureDigest(packageInfo.signingInfo.getSigningCertificateHistory());
                }

                return null;
            }


            // Path for releases before P.
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null)
            {
                return null;
            }

            return signatureDigest(packageInfo.signatures);

        } catch (PackageManager.NameNotFoundException ex) {
            // An unknown package name gives null, which verifyAppSignature treats as a failure.
            return null;
        }
    }

    /* every signer's certificate MD5 must be one of the expected fingerprints */
    public static boolean
    verifyAppSignature(Context context)
    {
        List<String> nativeSignList = new ArrayList<String>();

        String temp1 = md5_pre_uppercase + "D7DBF30DA59CCD505E12590FD3A1" + md5_end_uppercase;
        String temp2 = md5_pre_lowercase + "d7dbf30da59ccd505e12590fd3a1" + md5_end_lowercase;

        nativeSignList.add(temp1);
        nativeSignList.add(temp2);

        List<String> signatures = getSignatures(context.getPackageManager(), context.getPackageName());

        // A null or empty list falls through to false.
        if (signatures != null && signatures.size() > 0) {
            for (String sign : signatures) {
                // A single digest outside the list rejects the app.
                if (!nativeSignList.contains(sign)) {
                    return false;
                }
            }

            for (String sign : signatures) {
                if (nativeSignList.contains(sign)) {
                    return true;
                }
            }
        }
        return false;
    }
}
