/*
 * Error with code storage_full that records the needed and available amounts as decimal strings,
 * without a cause.
 */
package app.zenbenex;

import kotlin.Pair;

public final class StorageFullException extends DetailedException {
    public StorageFullException(long j, long j2) {
        super("storage_full", kotlin.collections.MapsKt.mapOf(new Pair("needed", String.valueOf(j)), new Pair("available", String.valueOf(j2))), null, 4);
    }
}
