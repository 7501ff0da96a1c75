// Stand-in for Play services' SignInOptions (com.google.android.gms.signin), under the name its callers use:
// s = the default options.
package c8;

public final class a_2 {
    public static final a_2 s = new a_2();
}
