// Stand-in for AndroidX activity's OnBackPressedCallback as R8 merged its subclasses, under the name its callers
// use: d = which subclass (0 = FlutterFragment's callback, 2 = FragmentManager's), e = the object it serves.
package f4;

public class d_2 {
    public final int d;
    public final Object e;

    public d_2(int kind, Object target) {
        this.d = kind;
        this.e = target;
    }
}
