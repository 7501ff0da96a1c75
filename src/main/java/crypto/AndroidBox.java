/*
 * Returns the AES key stored under alias in the Android key store. When no key exists and create
 * is true, it generates a 256-bit key limited to GCM with no padding, for encryption and
 * decryption.
 */
package crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import java.security.KeyStore;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** The sealing key in the Android key store, under one alias. */
public final class AndroidBox implements Box {
    public final String alias;

    public AndroidBox(String alias) {
        this.alias = alias;
    }

    @Override
    public SecretKey keyFor(boolean create) throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore provider must be loaded, with a null parameter, before it can be
        // read.
        store.load(null);
        SecretKey key = (SecretKey) store.getKey(alias, null);
        // With create false, a missing key comes back as null.
        if (key != null || !create) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        // The key store keeps the generated key under alias, so later calls find it.
        return generator.generateKey();
    }
}
