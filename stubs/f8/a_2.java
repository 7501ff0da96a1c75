// Stand-in for Play services' com.google.android.gms.tasks.Continuation, under the name its callers use:
// j = then(task).
package f8;

public interface a_2 {
    Object j(p_2 task) throws Exception;
}
