/*
 * Tests ContributorStore with EC keys held in memory and a fixed AES box key. The identity is a
 * 32-hex id, the public key stored under the id's alias, and the SHA-256 of the recovery code,
 * while recovery.sealed holds that code under AES-GCM. The test then shows that a store with
 * another box key reports the code as unreadable, and that a pairing note makes the next identity
 * reuse the id with a new code.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import kotlin.Triple;
import org.junit.Test;

public class ContributorStoreTest {
    /** Keys held in memory in place of the Android key store. */
    static final class MemoryKeys implements security.Keys {
        /**
         * Key pairs by alias; a pair exists only once getKeyPair has been called for that alias.
         */
        final Map<String, KeyPair> pairs = new HashMap<>();

        @Override
        public KeyPair getKeyPair(String alias) throws Exception {
            // Makes a P-256 pair on the first use of an alias and returns the same pair
            // afterwards.
            KeyPair pair = pairs.get(alias);
            if (pair == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                pair = generator.generateKeyPair();
                pairs.put(alias, pair);
            }
            return pair;
        }

        @Override
        public byte[] loadEntry(String alias) {
            // Returns null for an alias that was never created, and otherwise the encoded public
            // key.
            KeyPair pair = pairs.get(alias);
            return pair == null ? null : util.Helpers.encodePublicKey((ECPublicKey) pair.getPublic());
        }

        @Override
        public byte[] sign(String alias, byte[] data) throws Exception {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // The alias must already have a pair; for an unknown alias, pairs.get returns null and
            // initSign fails.
            signature.initSign(pairs.get(alias).getPrivate());
            signature.update(data);
            return signature.sign();
        }
    }

    /** The recovery code is sealed with the box key and opens to the code whose hash the identity carries. */
    @Test
    public void recoveryCodeIsSealedAndOpened() throws Exception {
        File dir = Files.createTempDirectory("contributor").toFile();
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        MemoryKeys keys = new MemoryKeys();
        // The box key source ignores its create argument and always returns the same AES key.
        ContributorStore store = new ContributorStore(dir, keys, create -> key);

        Triple<String, String, String> identity = store.getIdentity();
        String id = identity.getFirst();
        assertTrue(id.matches("[0-9a-f]{32}"));
        // The identity's second part is the URL-safe Base64 of the public key stored under the
        // id's alias.
        assertArrayEquals(keys.loadEntry(ContributorStore.keyAlias(id)), Base64.getUrlDecoder().decode(identity.getSecond()));

        // The sealed file is read as a 12-byte GCM nonce followed by the ciphertext and its
        // 128-bit tag.
        byte[] sealed = Files.readAllBytes(new File(dir, "recovery.sealed").toPath());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, 12));
        String code = new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        // Seven groups, six of four characters and one of two, 26 in all, drawn from the 32-symbol
        // Crockford alphabet that leaves out I, L, O and U.
        assertTrue(code, code.matches("([0-9A-HJKMNP-TV-Z]{4}-){6}[0-9A-HJKMNP-TV-Z]{2}"));
        // The stored hash is the lowercase hex SHA-256 of the code with its dashes removed.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.replace("-", "").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), identity.getThird());

        PointMessage state = (PointMessage) store.loadState();
        assertEquals(code, state.code);
        assertEquals(identity, store.getIdentity());

        // Sealed under another key, the code is unreadable, not absent.
        ContributorStore other = new ContributorStore(dir, keys, create -> KeyGenerator.getInstance("AES").generateKey());
        assertEquals("the recovery code cannot be read", ((KeyValueMessage) other.loadState()).key);
        // A pairing note left by a cut-short creation makes the next identity start again for the same id.
        Files.write(new File(dir, "pairing").toPath(), id.getBytes(StandardCharsets.UTF_8));
        // loadState reports the pending id taken from the pairing note.
        assertEquals(id, ((IdFlagMessage) store.loadState()).messageId);
        Triple<String, String, String> again = store.getIdentity();
        assertEquals(id, again.getFirst());
        // The id is reused but a new recovery code is made, so its hash differs from the first.
        assertTrue(!again.getThird().equals(identity.getThird()));
    }
}
