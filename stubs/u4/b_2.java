// Stand-in for a buffer type of a library transport (real name unknown), under the name its callers use;
// callers only pass it on.
package u4;

public class b_2 {
}
