// Stand-in for Firebase's com.google.firebase.components.Component, under the name its callers use:
// f = its factory.
package w8;

public class a_2 {
    public final c_2 f;

    public a_2(c_2 f) {
        this.f = f;
    }
}
