/*
 * Declares a key store over KeyEntry handles: creating, deleting, selecting and counting keys,
 * encrypting and decrypting with a chosen entry, and exporting a public key and signing. The
 * throws clauses pass keystore, provider, cipher and I/O failures straight to callers as checked
 * exceptions.
 */
package ai.quaroren.tajweedformer.core;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface KeyManager {
    /**
     * Returns the entry that implementations treat as current. selectKey is the method that names
     * a key for that role.
     */
    KeyEntry current();

    KeyEntry createKey(final String keyAlias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

    void deleteKey(KeyEntry k);

    /**
     * Encryption and decryption take the entry explicitly, so they do not depend on which key is
     * currently selected.
     */
    byte[] encryptWithKey(KeyEntry k, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, InvalidKeySpecException, IOException;

    /**
     * Only decryption declares the padding and block-size exceptions, so callers must handle bad
     * ciphertext on this path.
     */
    byte[] decryptWithKey(KeyEntry k, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException,
            IOException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException;

    byte[] publicKey()
            throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, IOException;

    /**
     * sign takes no KeyEntry, so the key it uses is decided by the implementation.
     */
    byte[] sign(byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableKeyException, CertificateException, IOException;

    void selectKey(KeyEntry k);

    int keyCount();
}
