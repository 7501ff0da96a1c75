// Stand-in for Guava's RegularImmutableList (an ImmutableList), under the name its callers use.
package o8;

public class s0_2 extends c0_2 {
}
