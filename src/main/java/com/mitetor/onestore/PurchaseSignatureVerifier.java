package com.mitetor.onestore;

import android.text.TextUtils;
import android.util.Base64;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a OneStore purchase receipt against the app's OneStore licence key (base64 X.509 RSA
 * public key). Without a key nothing passes.
 */
public class PurchaseSignatureVerifier {

    /**
     * The licence key that ULUManager reads from the onestor_pay_key / onestore_pay_key string.
     */
    public static String getPublicKey() {
        return HttpUtils.stagedSession;
    }

    /**
     * @param signedData the purchase's original JSON
     * @param signature  its base64 SHA512withRSA signature
     */
    public static boolean verify(String signedData, String signature) {
        String key = getPublicKey();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.getInstance().debug(PurchaseSignatureVerifier.class.getSimpleName(), "no key or no signed data");
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key or signature fails the check.
            Logger.getInstance().debug(PurchaseSignatureVerifier.class.getSimpleName(), "verify failed: " + e);
            return false;
        }
    }
}
