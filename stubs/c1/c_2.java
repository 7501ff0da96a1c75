// Stand-in for AndroidX DataStore's Data (a read value with its version), under the name its callers use:
// a = version, b = value.
package c1;

public class c_2 {
    public final int a;
    public final Object b;

    public c_2(Object value, int version) {
        this.b = value;
        this.a = version;
    }
}
