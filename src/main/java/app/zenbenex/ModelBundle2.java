/*
 * Immutable bundle of a model directory, configuration, vocab logger, symbol table, file list and
 * installer. Swapping in a new symbol table yields a new bundle only when the symbols actually
 * differ.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.ModelInstaller;
import java.io.File;
import java.util.ArrayList;

public final class ModelBundle2 {
    public static final int NONE = 0;

    static {
        kotlin.collections.CollectionsKt.listOf(new String[]{"model_engine2.onnx.zfg", "model_engine2.onnx.zfg.bin", "frames.zfw"});
        kotlin.collections.CollectionsKt.listOf(new String[]{"tokens.txt", "layers.zfw", "frontend.zfw"});
    }

    public final File modelDir;
    public final ConfigSnapshot config;
    public final PlayCoreLogger vocab;
    public final SymbolTable model;
    public final ArrayList files;
    public final ModelInstaller frontend;

    public ModelBundle2(File modelDir, ConfigSnapshot config,
                 PlayCoreLogger vocab, SymbolTable model,
                 ArrayList files,
                 ModelInstaller frontend) {
        this.modelDir = modelDir;
        this.config = config;
        this.vocab = vocab;
        this.model = model;
        this.files = files;
        this.frontend = frontend;
    }

    /**
     * Returns a copy with the model replaced, or this bundle if the new
     * model's symbols equal the current ones.
     */
    public final ModelBundle2 withModel(SymbolTable newModel) {
        // Converts both symbol arrays to lists so they compare element by element rather than by
        // identity. Equal contents return this same instance, so a caller can detect "no change"
        // by reference.
        if (kotlin.collections.ArraysKt.toList(newModel.symbols).equals(kotlin.collections.ArraysKt.toList(model.symbols))) {
            return this;
        }
        // The new bundle shares the same file list object, so a later change to that list shows in
        // both bundles.
        ArrayList newFiles = files;
        return new ModelBundle2(modelDir, config, vocab, newModel, newFiles, frontend);
    }
}
