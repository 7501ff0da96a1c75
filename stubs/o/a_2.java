// Stand-in for androidx.core's ContextCompat colour-state lock object, under the name its callers use.
package o;

public final class a_2 {
    public static final Object a = new Object();

    private a_2() {
    }
}
