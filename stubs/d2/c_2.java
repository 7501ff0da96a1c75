// Stand-in for one of media3 DefaultAnalyticsCollector's listener-event lambdas, under the name its callers use:
// kind selects the event (22 = player released).
package d2;

public class c_2 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }
}
