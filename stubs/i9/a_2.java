// Stand-in for Firebase's InstallationTokenResult, under the name its callers use: a = the token.
package i9;

public class a_2 {
    public final String a;

    public a_2(String token) {
        this.a = token;
    }
}
