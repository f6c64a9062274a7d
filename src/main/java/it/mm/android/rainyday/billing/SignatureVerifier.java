/*
 * Checks a purchase's JSON against its base64 signature with SHA1withRSA, using an RSA public key
 * given as base64 X.509 data. verifyPurchase returns false when any input is empty; otherwise it
 * parses the key and verifies. A malformed key throws IOException and a missing algorithm throws
 * RuntimeException. A bad signature encoding or a failed check returns false.
 */
package it.mm.android.rainyday.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {

    public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on bad base64 input, which is not
            // caught here.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, so the bytes must match those that were
            // signed.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        PublicKey key = SignatureVerifier.parsePublicKey(base64PublicKey);
        return SignatureVerifier.verify(key, signedData, signature);
    }
}
