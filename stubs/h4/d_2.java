// Stand-in for the listener of the library event dispatcher h4.a_2, under the name its callers use:
// n(int, Object) = the callback app.zenbenex.DispatchTask kind 1 delivers on the dispatcher's thread.
package h4;

public interface d_2 {
    void n(int value, Object arg);
}
