// Stand-in for the worker role R8 merged into app.zenbenex.DispatchTask kind 0 (its class is not in the
// first commit): process(i) runs task i; DispatchTask counts the latch down after it.
package app.zenbenex;

public interface Worker {
    void process(int task);
}
