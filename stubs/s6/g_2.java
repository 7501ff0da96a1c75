// Stand-in for datatransport's SQLiteEventStore.Metadata (one metadata row), under the name its callers use.
package s6;

public class g_2 {
    public final String a;
    public final String b;

    public g_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
