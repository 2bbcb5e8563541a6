/*
 * Verifies that a signature matches the purchase data under the given key. The key text is
 * Base64-decoded and parsed as an X.509 RSA public key first. Then the data's bytes go through a
 * fresh verifier and are checked against the Base64-decoded signature.
 */
package com.quasarel.ping.billing

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks purchase data against its signature with the app's Base64 X.509 RSA public key
 * (SHA1withRSA).
 */
object SignatureVerifier {

    /**
     * A key that can't be decoded throws IOException; a signature that doesn't match or can't be
     * decoded answers false.
     */
    @Throws(IOException::class)
    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Kept outside the try, so a bad key raises IOException instead of yielding false.
        val publicKey = decodePublicKey(base64PublicKey)
        return try {
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // Kotlin's toByteArray uses UTF-8, so the signature must have been made over the UTF-8
            // bytes of the data.
            verifier.update(signedData.toByteArray())
            // Malformed Base64 in the signature throws IllegalArgumentException, which is caught
            // below and yields false.
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }

    @Throws(IOException::class)
    private fun decodePublicKey(base64PublicKey: String): PublicKey {
        try {
            // A Base64 error and a key spec the RSA factory rejects both become the same
            // IOException, with the cause kept.
            val keySpec = X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
            return KeyFactory.getInstance("RSA").generatePublic(keySpec)
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid public key", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid public key", e)
        }
    }
}
