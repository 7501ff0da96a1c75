package app.zenbenex;

import java.io.File;

/**
 * Group of references and directories handed around together; each field is set once, stored as
 * given, with no null checks.
 */
public final class ModelBundle {
    public final FileEntry engine;
    public final File cacheDir;
    public final File recognitionDir;
    public final ListenerRegistry cleanupRegistry;
    public final ProgressTracker errorTracker;
    public final ByteCounter cacheListener;
    public final Throttle executionController;
    public final FileDigest fileCleaner;
    public final CacheStore storage;
    public final ModelSource preferredCache;

    public ModelBundle(FileEntry fileEntry, File cacheDir, File recognitionDir, ListenerRegistry listenerRegistry, ProgressTracker progressTracker,
                       ByteCounter byteCounter, Throttle throttle, FileDigest digest, CacheStore cacheStore, ModelSource preferredCache) {
        this.engine = fileEntry;
        this.cacheDir = cacheDir;
        this.recognitionDir = recognitionDir;
        this.cleanupRegistry = listenerRegistry;
        this.errorTracker = progressTracker;
        this.cacheListener = byteCounter;
        this.executionController = throttle;
        this.fileCleaner = digest;
        this.storage = cacheStore;
        this.preferredCache = preferredCache;
    }
}
