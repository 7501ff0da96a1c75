// Stand-in for AndroidX DataStore's Final state (the store's scope ended, with the exception that ended it),
// under the name its callers use. Its version is the highest, so the in-memory cache always keeps it.
package c1;

public class k0_2 extends c_2 {
    public final Throwable finalException;

    public k0_2(Throwable finalException) {
        super(null, Integer.MAX_VALUE);
        this.finalException = finalException;
    }
}
