// PRIVATE local stand-in (validation tree only)
package unnamed;
public final class Helpers {
    public static String concat(String a, String b) { return a + b; }
    public static String concatPair(String a, String b) { return a + b; }
    public static String concatThree(String a, String b, String c) { return a + b + c; }
    public static String concatTriple(String a, String b, String c) { return a + b + c; }
    public static StringBuilder builderOf(String a, String b, String c, String d, String e) { return new StringBuilder(a).append(b).append(c).append(d).append(e); }
    public static void appendFour(StringBuilder s, String a, String b, String c, String d) { s.append(a).append(b).append(c).append(d); }
    public static String appendLongAndBuild(StringBuilder s, long v, String x) { return s.append(v).append(x).toString(); }
    public static String appendIntAndBuild(int v, String x, StringBuilder s) { return s.append(v).append(x).toString(); }
    public static int hashBoolean(int p, int m, boolean v) { return (p + Boolean.hashCode(v)) * m; }
    public static int hashLong(long v, int p, int m) { return (Long.hashCode(v) + p) * m; }
    public static int hashString(String v, int p, int m) { return ((v == null ? 0 : v.hashCode()) + p) * m; }
    public static String formatInt(int v, String p, String s) { return p + v + s; }
}
