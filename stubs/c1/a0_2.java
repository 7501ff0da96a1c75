// Stand-in for AndroidX DataStore's DataStoreImpl as its run-once init uses it, under the name its callers use:
// h() = the inter-process coordinator (b = lock(block)), g = readDataOrHandleCorruption, h = the in-memory cache
// (I = tryUpdate: keeps the newer version, o = currentState), f = readState, j = the lazy storage connection. The stored value and its version stand for the file.
package c1;

import kotlin.jvm.functions.Function0;

public class a0_2 {
    public final Cache h = new Cache();
    /** The lazily opened storage connection (j); it is closed when the store's scope ends. */
    public final kotlin.Lazy j = kotlin.LazyKt.lazy(h0_2::new);
    private final Coordinator coordinator = new Coordinator();
    public volatile Object stored;
    public volatile int storedVersion;

    public Coordinator h() {
        return coordinator;
    }

    public static Object g(a0_2 store, boolean hasWriteFileLock) {
        return new c_2(store.stored, store.storedVersion);
    }

    /** readState(requireLock): reads the stored value and keeps it in the in-memory cache when it is newer. */
    public static Object f(a0_2 store, boolean requireLock, kotlin.coroutines.Continuation continuation) {
        return store.h.I((c_2) g(store, requireLock));
    }

    public static class Coordinator {
        public synchronized Object b(Object block) {
            return ((Function0<?>) block).invoke();
        }
    }

    public static class Cache {
        public volatile c_2 current;

        /** currentState: the cached state, null before the first read (UnInitialized). */
        public synchronized c_2 o() {
            return current;
        }

        public synchronized c_2 I(c_2 data) {
            if (current == null || data.a > current.a) {
                current = data;
            }
            return current;
        }
    }
}
