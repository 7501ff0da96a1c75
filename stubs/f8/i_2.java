// Stand-in for Play services' com.google.android.gms.tasks.TaskCompletionSource, under the name its callers use:
// a = its task, b = setResult, c = setException.
package f8;

public class i_2 {
    public final p_2 a = new p_2();

    public void b(Object result) {
        a.m(result);
    }

    public void c(Exception exception) {
        a.n(exception);
    }
}
