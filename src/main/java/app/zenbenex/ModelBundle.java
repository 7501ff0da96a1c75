/*
 * Bundles everything one file download needs, so it can be handed around as a single object, as
 * EndInfo does when it calls downloadWithRetries.
 */
package app.zenbenex;

import java.io.File;

public final class ModelBundle {
    public final FileEntry entry;
    public final File partFile;
    public final File metadataFile;
    public final ListenerRegistry cancelToken;
    public final ProgressTracker progress;
    public final ByteCounter counter;
    public final Throttle throttle;
    public final FileDigest digest;
    public final CacheStore cache;
    public final ModelSource source;

    /**
     * Arguments are stored by position: the second File becomes partFile, the third becomes
     * metadataFile, and the registry becomes cancelToken.
     */
    public ModelBundle(FileEntry fileEntry, File cacheDir, File recognitionDir, ListenerRegistry listenerRegistry, ProgressTracker progressTracker,
                       ByteCounter byteCounter, Throttle throttle, FileDigest digest, CacheStore cacheStore, ModelSource preferredCache) {
        this.entry = fileEntry;
        this.partFile = cacheDir;
        this.metadataFile = recognitionDir;
        this.cancelToken = listenerRegistry;
        this.progress = progressTracker;
        this.counter = byteCounter;
        this.throttle = throttle;
        this.digest = digest;
        this.cache = cacheStore;
        this.source = preferredCache;
    }
}
