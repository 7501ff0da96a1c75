package app.zenbenex;

import app.util.ArrayHelper;
import gd.Intrinsics;
import unnamed.Helpers;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SymbolTable {
    public static final List tokenList = ArrayHelper.listOf("v4_tokens.txt");
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final String[] symbols;
    public final int tokenCount;

    public SymbolTable(int tokenCount, String[] symbols) {
        Intrinsics.e(symbols, "symbols");
        this.symbols = symbols;
        this.tokenCount = tokenCount;
    }

    /**
     * Any index outside the array, including a negative one, yields a placeholder built from the
     * index instead of throwing.
     */
    public final String getSymbol(int i) {
        if (i >= 0) {
            String[] strArr = this.symbols;
            Intrinsics.e(strArr, "<this>");
            if (i <= strArr.length - 1) {
                return strArr[i];
            }
        }
        return Helpers.concatIntString(i, "<", ">");
    }
}
