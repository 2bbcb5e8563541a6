/*
 * Checks SignatureVerifier.verify with a fresh 2048-bit RSA key pair. The public key is passed as
 * Base64 of its encoded form, and signatures are SHA1withRSA over the UTF-8 bytes, Base64-encoded.
 * Only the exact text signed with the matching key verifies; changed text or a signature of other
 * text gives false.
 */
package com.quasarel.ping.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static String sign(PrivateKey key, String text) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        // The text is signed as UTF-8 bytes, so verify must hash the same encoding to match.
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void verifyAcceptsOnlyMatchingSignatures() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String sig = sign(pair.getPrivate(), "{\"a\":1}");
        SignatureVerifier v = SignatureVerifier.INSTANCE;

        assertTrue(v.verify(key, "{\"a\":1}", sig));
        assertFalse(v.verify(key, "{\"a\":2}", sig));
        assertFalse(v.verify(key, "{\"a\":1}", sign(pair.getPrivate(), "other")));
        // A signature that is not valid Base64 yields false instead of throwing.
        assertFalse(v.verify(key, "{\"a\":1}", "not base64!"));
        // A key string that cannot be parsed as a key throws IOException rather than returning
        // false.
        assertThrows(IOException.class, () -> v.verify("bm90IGEga2V5", "{\"a\":1}", sig));
    }
}
