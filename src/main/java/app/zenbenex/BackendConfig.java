/*
 * Immutable settings for running a backend: two HeadWeights, the backend, a thread count,
 * maxLength and an enabled flag.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class BackendConfig {
    public final HeadWeights tokenizer;
    public final Backend backend;
    public final int threads;
    public final HeadWeights fallback;
    public final boolean enabled;

    public final int maxLength;


    /**
     * Only backend is null-checked, and that check runs before any field is assigned.
     */
    public BackendConfig(int maxLength, HeadWeights tokenizer, double retryDelay, Backend backend, int threads, HeadWeights fallback, boolean enabled) {
        Intrinsics.checkNotNullParameter(backend, "backend");
        this.maxLength = maxLength;
        this.tokenizer = tokenizer;
        this.backend = backend;
        this.threads = threads;
        this.fallback = fallback;
        this.enabled = enabled;
    }

}
