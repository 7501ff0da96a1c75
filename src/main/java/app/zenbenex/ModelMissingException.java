/*
 * Signals a missing model: error code model_missing, with the given text stored under the key
 * detail.
 */
package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ModelMissingException extends DetailedException {
    public ModelMissingException(String str) {
        super("model_missing", MapsKt.mapOf(new Pair("detail", str)), null, 4);
    }
}
