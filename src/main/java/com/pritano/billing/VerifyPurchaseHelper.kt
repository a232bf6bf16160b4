/*
 * Verifies signed purchase data with the standard Java security API: the key and the signature are
 * base64-decoded, the key is rebuilt from its X.509 form, and the signature is checked over the
 * data's bytes.
 */
package com.pritano.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's base64 X.509 RSA public key (SHA1withRSA, as
 * Play signs purchase data). Empty input or any failure counts as not verified.
 */
object VerifyPurchaseHelper {
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Checked before any decoding, so an empty argument never reaches the key factory.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        return try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            val publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                .generatePublic(X509EncodedKeySpec(decodedKey))
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(publicKey)
                // toByteArray uses UTF-8, so the signature is checked over the data's UTF-8 bytes.
                update(signedData.toByteArray())
                verify(signatureBytes)
            }
        } catch (e: Exception) {
            false
        }
    }
}
