package app.zenbenex;

import java.util.HashMap;

/**
 * Loads a response for a URL on behalf of the caller.
 */
public interface TaskLoader {
    /** Whether loading is currently possible. */
    boolean isReady();

    /** Whether several ranges of one file may be loaded at once. */
    boolean supportsParallel();

    /**
     * @param url download URL
     * @param headers extra request headers
     * @param cancel cancellation signal
     */
    HttpResponse load(String url, HashMap headers, ListenerRegistry cancel) throws Exception;
}
