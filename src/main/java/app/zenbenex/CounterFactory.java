/*
 * Supplies computeIfAbsent with the value for an absent key; ByteCounter uses kind 1 to get a
 * zeroed AtomicLong per key.
 */
package app.zenbenex;

import java.util.function.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Creates the value stored under a new map key; kinds 0 and 1 give a fresh counter.
 */
public final class CounterFactory implements Function {
    public final int kind;

    public CounterFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        // The key must be a non-null String: the cast fails for other types and the null check
        // rejects null. Kinds other than 0 and 1 return a bare Object.
        switch (kind) {
            case 0: {
                String url = (String) key;
                Intrinsics.checkNotNullParameter(url, "it");
                return new java.util.concurrent.atomic.AtomicLong();
            }
            case 1: {
                String url = (String) key;
                Intrinsics.checkNotNullParameter(url, "it");
                return new java.util.concurrent.atomic.AtomicLong();
            }
            default: {
                String it = (String) key;
                Intrinsics.checkNotNullParameter(it, "it");
                return new Object();
            }
        }
    }
}
