// Stand-in for media3's AnalyticsListener.EventTime, under the name its callers use: b = timeline,
// d = mediaPeriodId.
package d2;

public class a_2 {
    public final Object b;
    public final o2.e0_2 d;

    public a_2(Object b, o2.e0_2 d) {
        this.b = b;
        this.d = d;
    }
}
