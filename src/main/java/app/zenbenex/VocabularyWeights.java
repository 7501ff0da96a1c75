/*
 * Pairs a HeadWeights with the SymbolTable it is read against; only the vocabulary is checked for
 * null.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class VocabularyWeights {
    public final HeadWeights weights;
    public final SymbolTable vocabulary;

    public VocabularyWeights(HeadWeights headWeights, SymbolTable vocabulary) {
        Intrinsics.checkNotNullParameter(vocabulary, "vocabulary");
        this.weights = headWeights;
        this.vocabulary = vocabulary;
    }
}
