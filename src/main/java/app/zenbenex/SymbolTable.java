/*
 * Maps token ids to symbol strings and keeps a blankId beside the symbol array.
 */
package app.zenbenex;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SymbolTable {
    public static final List candidates = CollectionsKt.listOf("v4_tokens.txt");
    public static final ConcurrentHashMap vocabCache = new ConcurrentHashMap();
    public final String[] symbols;
    public final int blankId;

    public SymbolTable(int blankId, String[] symbols) {
        Intrinsics.checkNotNullParameter(symbols, "symbols");
        this.symbols = symbols;
        this.blankId = blankId;
    }

    /**
     * Any id outside the array is rendered in angle brackets instead of failing: with three
     * symbols, getSymbol(3) gives "<3>" and getSymbol(-1) gives "<-1>".
     */
    public final String getSymbol(int i) {
        if (i >= 0) {
            String[] strArr = this.symbols;
            Intrinsics.checkNotNullParameter(strArr, "<this>");
            if (i <= strArr.length - 1) {
                return strArr[i];
            }
        }
        return "<" + i + ">";
    }
}
