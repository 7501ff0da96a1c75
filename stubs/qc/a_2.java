// Stand-in for javax.inject.Provider as datatransport's generated factories use it, under the name its callers use.
package qc;

public interface a_2 {
    Object get();
}
