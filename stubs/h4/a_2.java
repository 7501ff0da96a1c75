// Stand-in for a library event dispatcher merged into app.zenbenex.DispatchTask kind 1, under the name its
// callers use: d = the listener it posts to (an h4.d_2).
package h4;

public class a_2 {
    public Object d;

    public a_2(Object listener) {
        this.d = listener;
    }
}
