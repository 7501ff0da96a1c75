// Stand-in for Firebase's com.google.firebase.inject.Provider, under the name its callers use.
package h9;

public interface a_2 {
    Object get();
}
