/*
 * Extends CoreHost for a LeaseClient and keeps a reference to it. Both clock methods touch that
 * reference and then return the base class values unchanged.
 */
package ai.quaroren.tajweedformer.core;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class LeaseClient$openCore$host$1 extends CoreHost {
    final LeaseClient this$0;

    public LeaseClient$openCore$host$1(KeyEntry keyEntry, LeaseClient leaseClient, KeyManager keyManager, CipherEngine cipherEngine, File file, Function0 onRemoveAll) {
        super(keyManager, keyEntry, cipherEngine, file, onRemoveAll);
        this$0 = leaseClient;
    }

    @Override // ai.quaroren.tajweedformer.core.CoreHost
    public long bootMs() {
        // Calling getClass throws NullPointerException if the outer LeaseClient is null; otherwise
        // it leaves the result unchanged.
        this.this$0.getClass();
        return super.bootMs();
    }

    @Override // ai.quaroren.tajweedformer.core.CoreHost
    public long wallMs() {
        this.this$0.getClass();
        return super.wallMs();
    }
}
