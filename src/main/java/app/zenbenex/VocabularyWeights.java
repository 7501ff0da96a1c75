package app.zenbenex;

import gd.Intrinsics;

public final class VocabularyWeights {
    public final HeadWeights weights;
    public final SegmentConfig vocabulary;

    /**
     * vocabulary must be non-null. headWeights is not checked.
     */
    public VocabularyWeights(HeadWeights headWeights, SegmentConfig vocabulary) {
        Intrinsics.checkNotNullParameter(vocabulary, "vocabulary");
        this.weights = headWeights;
        this.vocabulary = vocabulary;
    }
}
