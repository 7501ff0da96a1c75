/*
 * Holds an array of quota values. DEFAULT has five steps that double from 1000 to 16000, and
 * RESERVED_KEYS is a fixed set of two keys.
 */
package app.zenbenex;

import kotlin.collections.ArraysKt;

import java.util.Set;

public final class StorageQuota {
    public static final StorageQuota DEFAULT = new StorageQuota(new long[]{1000, 2000, 4000, 8000, 16000});

    public static final Set RESERVED_KEYS = ArraysKt.toSet(new String[]{"storage", "quota"});

    public final long[] quotas;

    /**
     * The array is kept as passed, with no copy made.
     */
    public StorageQuota(long[] quotas) {
        this.quotas = quotas;
    }
}
