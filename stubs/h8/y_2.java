// Stand-in for Play Integrity's IntegrityManagerFactory holder, under the name its callers use: a = the one
// component (q9.c_2 kind 20) created from the application context, guarded by the class lock.
package h8;

public final class y_2 {
    public static q9.c_2 a;

    private y_2() {
    }
}
