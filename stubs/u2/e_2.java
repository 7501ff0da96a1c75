// Stand-in for a media3 countdown that ActionTask kind 26 decrements (library role of unknown real name), under the
// name its callers use: k = remaining count, c = what runs when it reaches zero (a = run).
package u2;

public class e_2 {
    public interface Done {
        void a();
    }

    public int k;
    public final Done c;

    public e_2(int k, Done c) {
        this.k = k;
        this.c = c;
    }
}
