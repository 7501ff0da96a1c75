// Stand-in for Play services' com.google.android.gms.tasks.OnCanceledListener, under the name its callers use:
// c = onCanceled.
package f8;

public interface c_2 {
    void c();
}
