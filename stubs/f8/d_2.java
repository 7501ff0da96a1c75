// Stand-in for Play services' com.google.android.gms.tasks.OnCompleteListener, under the name its callers use:
// w = onComplete.
package f8;

public interface d_2 {
    void w(p_2 task);
}
