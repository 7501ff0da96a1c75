/*
 * Holds one lease pair, volatile so other threads see when it is replaced.
 */
package ai.quaroren.tajweedformer.core;

import kotlin.Pair;

public final class StatusHolder {
    public volatile Pair lease;
}
