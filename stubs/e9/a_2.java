// Stand-in for Firebase's com.google.firebase.events.Publisher, under the name its callers use.
package e9;

public interface a_2 {
}
