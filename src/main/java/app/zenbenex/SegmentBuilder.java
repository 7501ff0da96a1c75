/*
 * Builds one of two lazy views over a SessionHolder2's token list, picked by mode. Mode 0 joins
 * the tokens into a single space-separated string, mapping each token through
 * IoFunctions.GET_NAME. Any other mode groups the tokens into numbered DecodedWord lists, split at
 * tokens whose index is 1.
 */
package app.zenbenex;

import java.util.ArrayList;

public final class SegmentBuilder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int mode;

    public final SessionHolder2 session;

    public SegmentBuilder(SessionHolder2 param1AppOptions, int param1Int) {
        super(0);
        this.mode = param1Int;
        this.session = param1AppOptions;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // A limit of -1 means no truncation, so the "..." marker is never added.
                return kotlin.collections.CollectionsKt.joinToString(this.session.tokens, " ", "", "", -1, "...", IoFunctions.GET_NAME);
            default:
                ArrayList arrayList2 = new ArrayList();
                ArrayList<AudioSegment> arrayList3 = new ArrayList();
                // Separator tokens are dropped and empty groups are skipped. For example, indices
                // [5,7,1,1,9] give word 0 = [5,7] and word 1 = [9].
                java.util.Iterator iterator = this.session.tokens.iterator();
                while (iterator.hasNext()) {
                    AudioSegment modelToken = (AudioSegment) iterator.next();
                    // token 1 separates segments
                    if (modelToken.index == 1) {
                        if (!arrayList3.isEmpty()) {
                            arrayList2.size();
                            arrayList2.add(new DecodedWord(arrayList2.size(), arrayList3));
                        }
                        arrayList3 = new ArrayList();
                        continue;
                    }
                    arrayList3.add(modelToken);
                }
                if (!arrayList3.isEmpty()) {
                    arrayList2.size();
                    arrayList2.add(new DecodedWord(arrayList2.size(), arrayList3));
                }
                return arrayList2;
        }
    }
}
