// PRIVATE local stand-in (validation tree only)
package t8;
public final class b_2 { public static boolean K0(Throwable e, Object o) { return false; } }
