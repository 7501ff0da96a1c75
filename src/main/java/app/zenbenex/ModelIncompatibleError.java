package app.zenbenex;

/**
 * Error with the code model_incompatible; the reason is passed as the
 * detail parameter.
 */
public final class ModelIncompatibleError extends DetailedException {
    public ModelIncompatibleError(String detail) {
        // The params hold a single detail entry, and no cause is passed.
        super("model_incompatible", kotlin.collections.MapsKt.mapOf(new kotlin.Pair("detail", detail)), null, 4);
    }

    /** Without a detail: ModelClient's build that names no key id or version, or no model. */
    public ModelIncompatibleError() {
        super("model_incompatible", kotlin.collections.MapsKt.emptyMap(), null, 4);
    }
}
