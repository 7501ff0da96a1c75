package ai.quaroren.tajweedformer.core;

/** Marks an engine that runs on the native core (CoreEngine); callers only test and cast it. */
public interface CoreCallback {
}
