// Stand-in for WorkManager's androidx.work.Configuration as the R8-named type its callers cast to (no member is
// read by them).
package k5;

public class b_2 {
}
