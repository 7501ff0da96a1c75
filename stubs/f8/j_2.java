// Stand-in for Play services' com.google.android.gms.tasks.TaskExecutors, under the name its callers use:
// a = MAIN_THREAD, b = the direct executor.
package f8;

public final class j_2 {
    public static final o_2 a = new o_2();
    public static final n_2 b = new n_2();

    private j_2() {
    }
}
