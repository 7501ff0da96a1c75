// Stand-in for AndroidX navigationevent's NavigationEventHandler (a registered back handler), under the name its
// callers use: d = the back callback it hands events to.
package f4;

public class l_2 {
    public final d_2 d;

    public l_2(d_2 callback) {
        this.d = callback;
    }
}
