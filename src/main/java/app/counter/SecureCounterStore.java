/*
 * Keeps a non-decreasing counter as decimal text sealed with AES-GCM under an Android Keystore
 * key, in one file inside the given directory. version reads and opens that file, and isValidAt
 * compares a requested value against it, writing a newly sealed value when the request is higher.
 * Both cryptographic methods fetch or create the key through getSecretKey. decrypt seals data and
 * encrypt opens it. Reads report 0 when there is no file and -1 on any failure.
 */
package app.counter;

import ai.quaroren.tajweedformer.core.CipherEngine;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.Charsets;

import kotlin.collections.ArraysKt;

/**
 * Encrypted monotonic counter file.
 *
 * Store layout: [12-byte IV][ciphertext+16-byte GCM tag]
 */
public final class SecureCounterStore implements CipherEngine {

  static final String ALGORITHM     = "AES/GCM/NoPadding";
  static final String PROVIDER      = "AndroidKeyStore";
  static final String KEY_ALIAS     = "quaroren.core.state.1";
  static final int GCM_IV_BYTES     = 12;
  static final int GCM_TAG_BITS     = 128;

  public final File directory;
  public final File counterFile;

  public SecureCounterStore(File directory) {
    Intrinsics.checkNotNullParameter(directory, "dir");
    this.directory = directory;
    this.counterFile = new File(directory, "state.counter");
  }

  @Override
  public final long version() {
    try {
      // A missing file means nothing has been stored yet, so the starting version is 0.
      if (!counterFile.isFile()) return 0L;

      byte[] plain = encrypt(FilesKt.readBytes(counterFile));
      // -1 marks a file that could not be opened, such as a truncated blob or one sealed under a
      // different key.
      if (plain == null) return -1L;

      return Long.parseLong(new String(plain, Charsets.UTF_8));
    } catch (Exception e) {
      return -1L;
    }
  }

  @Override
  public final boolean isValidAt(long value) {
    synchronized (this) {

      // Fast path: already at least this version.
      long cur = version();
      // With cur at 5, requests for 3 or 5 return true without writing, while 6 goes on to the
      // write. A cur of -1 never passes this test, so an unreadable file is overwritten with the
      // requested value.
      if (cur >= 0L && value <= cur) return true;

      // Slow path: advance the stored counter.
      byte[] plain = String.valueOf(value).getBytes(Charsets.UTF_8);
      // decrypt seals the decimal text here, so blob is already in the on-disk layout of IV,
      // ciphertext and tag.
      byte[] blob  = decrypt(plain);
      if (blob == null) return false;

      try {
        directory.mkdirs();

        File tmp = new File(directory, "state.counter.tmp");

        // Writing and syncing a temporary file before the rename keeps a half-written counter from
        // ever replacing the previous one.
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
          fos.write(blob);
          fos.getFD().sync();
        }

        // renameTo may refuse to overwrite an existing target on some platforms, so the old file
        // is deleted and the rename is tried once more.
        if (!tmp.renameTo(counterFile)) {
          counterFile.delete();
          tmp.renameTo(counterFile);
        }

        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  // Seals the data under a fresh IV and returns the IV followed by ciphertext and tag.
  @Override
  public final byte[] decrypt(byte[] data) {
    try {
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      SecretKey key = getSecretKey();
      // Initialising without parameters lets the provider choose a fresh random IV, which getIV
      // then returns.
      cipher.init(Cipher.ENCRYPT_MODE, key);

      byte[] iv         = cipher.getIV();
      byte[] ciphertext = cipher.doFinal(data);

      Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
      Intrinsics.checkNotNullExpressionValue(ciphertext, "doFinal(...)");

      return ArraysKt.plus(iv, ciphertext);
    } catch (Exception e) {
      return null;
    }
  }

  // Opens a blob laid out as IV followed by ciphertext and tag.
  @Override
  public final byte[] encrypt(byte[] value) {
    try {
      // A blob shorter than 28 bytes (a 12-byte IV plus a 16-byte tag) cannot hold a valid
      // message, so it is rejected before any key lookup.
      if (value.length < GCM_IV_BYTES + GCM_TAG_BITS / Byte.SIZE)
        return null;

      Cipher cipher = Cipher.getInstance(ALGORITHM);
      SecretKey key = getSecretKey();

      // The first 12 bytes become the IV. doFinal then authenticates and decrypts the rest, and a
      // tag mismatch ends in the catch and returns null.
      cipher.init(
        Cipher.DECRYPT_MODE,
        key,
        new GCMParameterSpec(GCM_TAG_BITS, value, 0, GCM_IV_BYTES)
      );

      return cipher.doFinal(value, GCM_IV_BYTES, value.length - GCM_IV_BYTES);
    } catch (Exception e) {
      return null;
    }
  }

  public final SecretKey getSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
      NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
    // Holding the lock means two threads that both find no key cannot each generate one.
    synchronized (this) {
      KeyStore keyStore = KeyStore.getInstance(PROVIDER);
      // The Android Keystore is opened by loading it with null, since it takes no stream or
      // password.
      keyStore.load(null);

      Key existing = keyStore.getKey(KEY_ALIAS, null);

      // An entry that is not a SecretKey is treated as absent, and a new key is generated under
      // the same alias.
      SecretKey key = (existing instanceof SecretKey) ? (SecretKey) existing : null;
      if (key != null) return key;

      KeyGenerator generator = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES,
        PROVIDER
      );

      KeyGenParameterSpec.Builder spec =
        new KeyGenParameterSpec.Builder(
          KEY_ALIAS,
          KeyProperties.PURPOSE_ENCRYPT |
            KeyProperties.PURPOSE_DECRYPT
        );

      spec.setBlockModes(KeyProperties.BLOCK_MODE_GCM);
      spec.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
      // A 256-bit key restricted to GCM with no padding matches the transformation that both
      // cipher methods request.
      spec.setKeySize(256);

      generator.init(spec.build());
      return generator.generateKey();
    }
  }
}
