// Stand-in for Play services' com.google.android.gms.tasks.OnFailureListener, under the name its callers use:
// h = onFailure.
package f8;

public interface e_2 {
    void h(Exception exception);
}
