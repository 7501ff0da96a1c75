// Stand-in for a library runnable holder that ActionTask kind 13 triggers (library not identified in the gaps
// map), under the name its callers use: z = run the pending action.
package b4;

public class a_2 {
    public Runnable action;

    public void z() {
        if (action != null) {
            action.run();
        }
    }
}
