/*
 * Bundles the callbacks a native core needs into one object. Key agreement, RSA decryption and
 * signing go through a KeyManager with one fixed key entry. Sealing state and a version counter go
 * through a CipherEngine, and sealed blobs are written to a single state file. agree, decryptRsa,
 * sign and removeAll turn any exception into null or false instead of throwing.
 */
package ai.quaroren.tajweedformer.core;

import java.io.File;
import java.io.FileOutputStream;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class CoreHost {
    private final KeyManager identity;
    private final KeyEntry key;
    private final CipherEngine vault;
    private final File stateFile;
    private final Function0 onRemoveAll;

    public CoreHost(KeyManager identity, KeyEntry key, CipherEngine vault, File stateFile, Function0 onRemoveAll) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(vault, "vault");
        Intrinsics.checkNotNullParameter(stateFile, "stateFile");
        Intrinsics.checkNotNullParameter(onRemoveAll, "onRemoveAll");
        this.identity = identity;
        this.key = key;
        this.vault = vault;
        this.stateFile = stateFile;
        this.onRemoveAll = onRemoveAll;
    }

    /**
     * The peer's ephemeral bytes go to encryptWithKey with the stored key entry; null tells the
     * caller the operation failed.
     */
    public byte[] agree(byte[] eph) {
        Intrinsics.checkNotNullParameter(eph, "eph");
        try {
            return this.identity.encryptWithKey(this.key, eph);
        } catch (Exception unused) {
            return null;
        }
    }

    public long bootMs() {
        // nanoTime has no fixed origin, so this value only measures intervals; dividing by
        // 1,000,000 turns, for example, 5,000,000,000 ns into 5000 ms.
        return System.nanoTime() / 1000000;
    }

    public long counterGet() {
        return this.vault.version();
    }

    /**
     * Nothing is stored here; the result is whatever the vault's isValidAt reports for l.
     */
    public boolean counterRaise(long l) {
        return this.vault.isValidAt(l);
    }

    public byte[] decryptRsa(byte[] c) {
        Intrinsics.checkNotNullParameter(c, "c");
        try {
            return this.identity.decryptWithKey(this.key, c);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * code is ignored. The callback's Boolean is returned, and any exception, including a
     * ClassCastException from a non-Boolean result, becomes false.
     */
    public boolean removeAll(int code) {
        try {
            return ((Boolean) this.onRemoveAll.invoke()).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    // Writes to a temporary file first, then moves it over the state file.
    public void saveState(byte[] blob) {
        Intrinsics.checkNotNullParameter(blob, "blob");
        File file;
        FileOutputStream fileOutputStream;
        try {
            File parentFile = this.stateFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // The temporary file sits next to the state file, so the rename stays within one
            // directory.
            file = new File(this.stateFile.getPath() + ".tmp");
            fileOutputStream = new FileOutputStream(file);
        } catch (Exception unused) {
            return;
        }
        try {
            fileOutputStream.write(blob);
            // sync pushes the bytes to the device before the rename, so the state file is replaced
            // only by completely written data.
            fileOutputStream.getFD().sync();
        } catch (Throwable t) {
            try {
                // On a write failure the stream is closed and the error rethrown; the inner catch
                // swallows Exceptions, but an Error still propagates.
                kotlin.io.CloseableKt.closeFinally(fileOutputStream, t);
                throw t;
            } catch (Exception unused) {
                return;
            }
        }
        try {
            fileOutputStream.close();
            if (file.renameTo(this.stateFile)) {
                return;
            }
            // If the first rename fails, the old state file is deleted and the rename tried again;
            // a second failure is silent and leaves the .tmp file behind.
            this.stateFile.delete();
            file.renameTo(this.stateFile);
        } catch (Exception unused) {
        }
    }

    public byte[] sign(byte[] msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        try {
            return this.identity.sign(msg);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Unlike the key operations, the vault calls here and in stateSeal are not wrapped, so their
     * exceptions reach the caller.
     */
    public byte[] stateOpen(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return this.vault.encrypt(data);
    }

    public byte[] stateSeal(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return this.vault.decrypt(data);
    }

    public long wallMs() {
        return System.currentTimeMillis();
    }
}
