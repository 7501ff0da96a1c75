/*
 * Keeps one EC P-256 signing key pair per alias in the Android key store. getKeyPair returns the
 * stored pair or generates one, loadEntry exports only the public point, and sign uses the private
 * key with SHA256withECDSA. Every method opens the store again through store(), so no handle is
 * kept between calls. loadEntry and sign never create a key, so getKeyPair must have run for the
 * alias first.
 */
package security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

/** Keys in the Android key store. */
public final class AndroidKeys implements Keys {
    private static KeyStore store() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use; this store is loaded with no input stream.
        store.load(null);
        return store;
    }

    @Override
    public KeyPair getKeyPair(String alias) throws Exception {
        KeyStore store = store();
        if (store.containsAlias(alias)) {
            // The key is fetched with no password. Its public half comes from the certificate the
            // store keeps beside it.
            return new KeyPair(store.getCertificate(alias).getPublicKey(), (PrivateKey) store.getKey(alias, null));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        // A new key may only sign, on secp256r1 with SHA-256, which matches the algorithm sign
        // asks for.
        generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build());
        return generator.generateKeyPair();
    }

    @Override
    public byte[] loadEntry(String alias) throws Exception {
        Certificate certificate = store().getCertificate(alias);
        // With no certificate under the alias this gives null, without generating a key.
        return certificate == null ? null : util.Helpers.encodePublicKey((ECPublicKey) certificate.getPublicKey());
    }

    @Override
    public byte[] sign(String alias, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign((PrivateKey) store().getKey(alias, null));
        signature.update(data);
        return signature.sign();
    }
}
