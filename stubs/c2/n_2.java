// Stand-in for media3's ExoPlaybackException, under the name its callers use.
package c2;

public class n_2 extends Exception {
    public n_2(String message, Throwable cause) {
        super(message, cause);
    }
}
