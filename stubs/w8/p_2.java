// Stand-in for Firebase's RestrictedComponentContainer.RestrictedPublisher, under the name its callers use.
package w8;

public final class p_2 implements e9.a_2 {
}
