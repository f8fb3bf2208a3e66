package com.garnevo.skewer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Checks that an installed package is signed by the expected certificate.
 */
public class SignatureVerifier {

    private final Context context;

    public SignatureVerifier(Context context) {
        this.context = context;
    }

    /**
     * @param sha256 lower-case hex SHA-256 of the signing certificate
     * @return true when the package is installed and one of its signatures has that hash
     */
    @SuppressLint("PackageManagerGetSignatures")
    public final boolean verify(String packageName, String sha256) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A package that reports no signatures counts as unverified.
            if (info.signatures == null) {
                return false;
            }
            // digest() resets the MessageDigest, so one instance serves every signature.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest(signature.toByteArray())) {
                    // Locale.US keeps the digits ASCII. %02x gives lower case, so an upper-case
                    // expected hash never matches.
                    hex.append(String.format(Locale.US, "%02x", b));
                }
                // One matching signature among several is enough.
                if (hex.toString().equals(sha256)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A package that is not installed counts as unverified rather than raising an error.
            return false;
        }
    }
}
