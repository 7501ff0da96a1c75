// Stand-in for AndroidX navigationevent's NavigationEventState.InProgress (the gesture under way), under the name
// its callers use.
package f4;

public class g_2 {
    public final b_2 latestEvent;

    public g_2(b_2 latestEvent) {
        this.latestEvent = latestEvent;
    }
}
