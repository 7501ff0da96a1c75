/*
 * Signals an unavailable model: error code model_unavailable, with a fixed sdk entry in its
 * details.
 */
package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ModelUnavailableException extends DetailedException {
    public ModelUnavailableException() {
        super("model_unavailable", MapsKt.mapOf(new Pair("sdk", "4.0.3")), null, 4);
    }
}
