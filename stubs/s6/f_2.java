// Stand-in for datatransport's SQLiteEventStore.Function, under the name its callers use.
package s6;

public interface f_2 {
    Object apply(Object input);
}
