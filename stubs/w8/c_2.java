// Stand-in for Firebase's com.google.firebase.components.ComponentFactory, under the name its callers use:
// e = create(container).
package w8;

public interface c_2 {
    Object e(b_2 container);
}
