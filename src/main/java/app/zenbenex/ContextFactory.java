/*
 * Builds a CoreEngine for one named context of a model bundle and refuses any context the bundle
 * does not list.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import kotlin.jvm.internal.Intrinsics;
import unnamed.Helpers;

import java.util.Set;

public final class ContextFactory {
    public static final ContextFactory INSTANCE = new ContextFactory();

    /**
     * The id must appear in bundle.files. For a missing id "tr", the exception message is built
     * from "context ", "tr" and " is not installed". The engine receives the bundle's frontend,
     * the id and decodeOptions unchanged.
     */
    public final CoreEngine create(ModelBundle2 bundle, String contextId, DecodeOptions decodeOptions) throws ModelMissingException {
        Intrinsics.checkNotNullParameter(bundle, "model");
        Intrinsics.checkNotNullParameter(contextId, "context");
        ModelInstaller frontend = bundle.frontend;
        java.util.Collection files = bundle.files;
        if (!files.contains(contextId)) {
            throw new ModelMissingException(Helpers.concatThree("context ", contextId, " is not installed"));
        }
        CoreEngine engine = new CoreEngine(frontend, contextId, decodeOptions);
        return engine;
    }
}
