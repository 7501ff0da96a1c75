/*
 * Adapts ResumableDownloader.downloadWithRetries to a two-argument Kotlin function. The
 * ModelBundle is captured at construction. invoke casts its arguments to an HttpResponse and a
 * Boolean retry flag, runs the download, and returns Unit.
 */
package app.zenbenex;

import kotlin.Unit;

/**
 * Function2 wrapper that calls downloadWithRetries and returns Unit.
 */
public final class EndInfo extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final ResumableDownloader owner;
    public final ModelBundle bundle;

    public EndInfo(ResumableDownloader owner, ModelBundle bundle) {
        // 2 is the lambda's arity, matching the two invoke arguments.
        super(2);
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final Object invoke(Object response, Object retryEligible) {
        HttpResponse networkBundle = (HttpResponse) response;
        boolean retry = ((Boolean) retryEligible).booleanValue();
        try {
            owner.downloadWithRetries(bundle, networkBundle, retry);
        } catch (Exception e) {
            // A Function2 cannot declare the download's checked failures; they pass on unchanged.
            throw EndInfo.<RuntimeException>sneakyThrow(e);
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase the cast to T, so any Throwable leaves this method without a
        // checked-exception declaration.
        throw (T) thrown;
    }
}
