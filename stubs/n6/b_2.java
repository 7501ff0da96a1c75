// Stand-in for datatransport's dagger Factory (a javax.inject.Provider), under the name its callers use.
package n6;

public interface b_2 extends qc.a_2 {
}
