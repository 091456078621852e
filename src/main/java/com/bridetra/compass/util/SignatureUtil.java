/*
 * Returns hex digests of the signing certificates of an installed package. getSignatures fetches
 * the raw signatures, and getSignatureHashes runs each one through getSignatureDigest with the
 * requested algorithm. Failures come back as the text error! instead of exceptions.
 */
package com.bridetra.compass.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureUtil {
    /**
     * 返回签名的哈希算法值
     * @param type "SHA256"
     */
    public static String getSignatureDigest(Signature sig, String type){
        // Hashes the signature's full encoded bytes; the type is passed straight to MessageDigest,
        // and an algorithm name the provider does not know yields error!.
        byte[] signature = sig.toByteArray();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            if(messageDigest != null){
                byte[] digest = messageDigest.digest(signature);
                StringBuilder digestHexString = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing 0x100 forces three hex digits and dropping the first keeps two, so
                    // each byte gives a zero-padded pair; for example 0x0A becomes 10a, then 0a.
                    digestHexString.append(Integer.toHexString((0x000000FF & b) | 0x100).substring(1, 3));
                }
                return digestHexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "error!";
    }

    /**
     * 根据报名，算法，返回签名的多个哈希值
     * @param algorithm "SHA1" "SHA256"
     */
    public static ArrayList<String> getSignatureHashes(Context context,
                                                String targetPackageName, String algorithm) {
        ArrayList<String> hashList = new ArrayList<String>();
        try {
            Signature[] signatures = getSignatures(context, targetPackageName);
            for (Signature signature : signatures) {
                String hashedSignature = "error!";
                // Only MD5, SHA1 and SHA256 are mapped; any other name adds error! once per
                // signature.
                if ("MD5".equals(algorithm)) {
                    hashedSignature = getSignatureDigest(signature, "MD5");
                } else if ("SHA1".equals(algorithm)) {
                    hashedSignature = getSignatureDigest(signature, "SHA1");
                } else if ("SHA256".equals(algorithm)) {
                    hashedSignature = getSignatureDigest(signature, "SHA256");
                }
                hashList.add(hashedSignature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashList;

    }

    /**
     * 根据包名返回签名
     */
    public static Signature[] getSignatures(Context context, String targetPackageName) {
        Signature[] sigs = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            // A package that is not found is logged and yields null, not an empty array.
            pi = pm.getPackageInfo(targetPackageName, PackageManager.GET_SIGNATURES);
            sigs = pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sigs;
    }
}
