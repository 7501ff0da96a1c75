package app.heads;

import app.zenbenex.Head;

import java.util.Set;

/** Head sets as the core takes them: one bit a head, bit i for the head of ordinal i. */
public final class HeadSets {
    private HeadSets() {
    }

    public static int encode(Set<Head> heads) {
        int mask = 0;
        for (Head head : heads) {
            mask |= 1 << head.ordinal();
        }
        return mask;
    }
}
