// Stand-in for Firebase's com.google.firebase.components.DependencyException, under the name its callers use.
package bb;

public class d_2 extends RuntimeException {
    public d_2(String message) {
        super(message);
    }
}
