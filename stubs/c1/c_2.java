// Stand-in for AndroidX DataStore's Data (a read value with its version; a State, c1.r0_2), under the name its callers use:
// a = version, b = value.
package c1;

public class c_2 extends r0_2 {
    public final Object b;

    public c_2(Object value, int version) {
        super(version);
        this.b = value;
    }
}
