/*
 * Immutable holder that pairs an integer kind, creation time and flags with a backend, vocabulary
 * weights and a session holder; the constructor only stores each argument as given.
 */
package app.zenbenex;

public final class EngineConfig {
    public final int kind;
    public final long createdAt;
    public final int flags;
    public final ZenbenexBackend backend;
    public final VocabularyWeights options;
    public final SessionHolder2 cache;

    public EngineConfig(int kind, long createdAt, int flags,
                        ZenbenexBackend backend,
                        app.zenbenex.VocabularyWeights options,
                        app.zenbenex.SessionHolder2 cache) {
        this.kind = kind;
        this.createdAt = createdAt;
        this.flags = flags;
        this.backend = backend;
        this.options = options;
        this.cache = cache;
    }
}
