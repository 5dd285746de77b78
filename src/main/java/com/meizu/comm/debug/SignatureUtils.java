/*
 * Helpers for the app's own signature. isEmpty tests text for null or zero length.
 * getSha1Fingerprint hashes the first signing certificate that the package manager reports.
 */
package com.meizu.comm.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DEC: 签名工具类
 */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The SHA-1 of the app's signing certificate as colon-separated upper-case hex, or null when
     * the app has no signature.
     */
    public static String getSha1Fingerprint(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed. A SHA-1 digest is 20 bytes, so the result is 20
            // hex pairs joined by 19 colons, 59 characters in all.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking to 0..255 keeps a negative byte such as -1 from printing as FFFFFFFF; it
                // prints as FF.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
