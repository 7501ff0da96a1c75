// Stand-in for datatransport's EventStoreConfig, under the name its callers use: b = loadBatchSize.
package s6;

public class a_2 {
    public final int b;

    public a_2(int b) {
        this.b = b;
    }
}
