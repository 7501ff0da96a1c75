/*
 * Immutable bundle of a download's target URL, retry count, engine, source task and lifecycle
 * callbacks. Only the engine argument is checked for null at construction; the other references
 * may be null.
 */
package app.zenbenex;

public final class DownloadRequest {
    public final ContextFactory engine;
    public final String url;
    public final int retries;
    public final kotlin.jvm.functions.Function0 onStart;
    public final ReviewTask source;
    public final kotlin.jvm.functions.Function1 onProgress;
    public final kotlin.jvm.functions.Function2 onComplete;
    public final kotlin.jvm.functions.Function0 onCancel;
    public final long timeoutMillis;
    public final kotlin.jvm.functions.Function1 onError;
    public final kotlin.jvm.functions.Function1 onRetry;

    public DownloadRequest(b.DownloadManager manifest, ManifestVerifierConfig config, ContextFactory engine, String url, int retries, ServiceProbe probe, ServiceProbe onStart, ReviewTask source, ResultCallback onProgress, CacheEventHandler onComplete, CacheEventHandler cacheHandler, ServiceProbe onCancel, RecitationLambda onError, ResultCallback onRetry) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(engine, "engine");
        this.engine = engine;
        this.url = url;
        this.retries = retries;
        this.onStart = onStart;
        this.source = source;
        this.onProgress = onProgress;
        this.onComplete = onComplete;
        this.onCancel = onCancel;
        // 20 minutes
        this.timeoutMillis = 1200000L;
        this.onError = onError;
        this.onRetry = onRetry;
    }
}
