package app.zenbenex;

import java.util.List;

/** The tokens (DecodedToken or AudioSegment) between two word separators. */
public final class DecodedWord {
    public final int index;
    public final List tokens;

    public DecodedWord(int index, List tokens) {
        this.index = index;
        this.tokens = tokens;
    }
}
