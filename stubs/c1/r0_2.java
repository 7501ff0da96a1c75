// Stand-in for AndroidX DataStore's State (sealed: UnInitialized, Data, ReadException, Final), under the name its
// callers use: a = version.
package c1;

public abstract class r0_2 {
    public final int a;

    protected r0_2(int version) {
        this.a = version;
    }
}
