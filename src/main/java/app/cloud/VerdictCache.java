package app.cloud;

/** Where model-host evidence goes: fn updates the host's CacheEntry of the day; flush asks for a prompt write. */
public interface VerdictCache {
    void update(String host, boolean flush, kotlin.jvm.functions.Function1 fn);
}
