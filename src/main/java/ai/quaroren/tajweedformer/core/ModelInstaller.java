package ai.quaroren.tajweedformer.core;

import kotlin.jvm.functions.Function1;

import app.zenbenex.ConfigSnapshot;
import app.zenbenex.DetailedException;
import app.zenbenex.EncryptionInfo;
import app.zenbenex.FileEncoding;
import app.zenbenex.FileEntry;
import app.zenbenex.ModelIncompatibleError;

import app.cloud.RecitedFeedCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Installs the encrypted model files of a build into the device directory through a leased engine session. */
public final class ModelInstaller {
    /**
     * Every `FileEntry` path is resolved against `deviceDir`; `key` is passed unchanged to each
     * install call.
     */
    public final ConfigSnapshot build;
    public final byte[] key;
    public final LeaseClient engine;
    /**
     * Volatile so a reassigned client is seen by other threads without locking.
     */
    public volatile RecitedFeedCache client;

    public final File deviceDir;
    public final File root;

    public ModelInstaller(File root,
                          ConfigSnapshot build,
                          byte[] key,
                          LeaseClient engine,
                          RecitedFeedCache client) {
        this.root = root;
        this.build = build;
        this.key = key;
        this.engine = engine;
        this.client = client;
        // the "cdn" directory object is created but not kept
        new File(root, "cdn");
        this.deviceDir = new File(root, "device");
    }

    /**
     * Throws `ModelIncompatibleError` when the build has no encryption metadata; a null dialect is
     * sent as an empty string.
     */
    public final MediaShareApiHandler createConfig() throws ModelIncompatibleError {
        StringLambda cancel = StringLambda.NOOP;
        BranchLambda failure = new BranchLambda(0, cancel, this);
        EncryptionInfo metadata = build.metadata;
        if (metadata == null) {
            throw new ModelIncompatibleError(build.title + " " + build.getLabel() + " is not an encrypted build (SDK 4.0 runs encrypted builds only)");
        }
        return new MediaShareApiHandler(build.title, build.dialect == null ? "" : build.dialect, build.getLabel(), metadata.keyId, failure);
    }

    /** Points the core at this build's folders (the roots listener of a leased core). */
    public final void roots(CoreSession c) {
        prepareFolder(c);
    }

    public final void prepareFolder(CoreSession c) {
        new CallbackDispatch(0, root).invoke(c);
    }

    /// Installs every QLE1 entry of [files] that is not yet in the device directory and that
    /// [cond] accepts, then deletes the staged copy that [fileOf] names for it.
    public final void installMissing(List<FileEntry> files,
                                     Function1 cond,
                                     Function1 fileOf)
            throws DetailedException {
        List<FileEntry> todo = new ArrayList<>();
        for (FileEntry e : files) {
            // Short-circuit order means `cond` is invoked only for QLE1 entries that are not yet
            // installed.
            if (e.encoding == FileEncoding.QLE1 && !isInstalled(e) && (Boolean) cond.invoke(e)) {
                todo.add(e);
            }
        }
        // Nothing to install means no lease is ever requested.
        if (todo.isEmpty()) return;
        // The lease is taken only after filtering, and the finally block releases it on both
        // success and failure.
        CoreSession c = loadRoots();
        prepareFolder(c);
        try {
            for (FileEntry e : todo) {
                try {
                    c.install(e.resolvedPath(), key);
                } catch (CoreException ce) {
                    // Only -7 deletes the staged file before rethrowing. The loop stops at the
                    // first failure, and entries already installed keep their deleted staged
                    // copies.
                    if (ce.code == -7) {
                        // error -7 also discards the staged file
                        //noinspection ResultOfMethodCallIgnored
                        ((File) fileOf.invoke(e)).delete();
                    }
                    throw ce.toPublicException();
                }
                //noinspection ResultOfMethodCallIgnored
                ((File) fileOf.invoke(e)).delete(); // staged original removed after successful install
            }
        } finally {
            engine.forgetLease(c);
        }
    }

    /// Is [e] already materialized under the device directory?
    public final boolean isInstalled(FileEntry e) {
        // Non-QLE1 entries always count as installed, so `installMissing` never installs them.
        return e.encoding != FileEncoding.QLE1
                || new File(deviceDir, e.resolvedPath()).isFile();
    }

    /**
     * Checked exceptions from the lease request are rethrown undeclared through `sneakyThrow`.
     */
    public final CoreSession loadRoots() {
        // A ProbeException is unwrapped; every other throwable passes through unchanged.
        try {
            return engine.obtainLease(createConfig(),
                    new CoreCallback2(1, this, ModelInstaller.class, "roots", "roots(Lai/quaroren/tajweedformer/core/Core;)V", 0, 0));
        } catch (Throwable thrown) {
            if (thrown instanceof ProbeException) {
                throw sneakyThrow(((ProbeException) thrown).cause);
            }
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast is erased, so the compiler lets a checked throwable escape. The method
     * never returns; its return type only lets callers write `throw`.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
