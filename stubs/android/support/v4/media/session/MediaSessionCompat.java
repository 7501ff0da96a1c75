// Stand-in for the support library's android.support.v4.media.session.MediaSessionCompat, with the members its
// callers use: F = isActive, N = setActive.
package android.support.v4.media.session;

public class MediaSessionCompat {
    private boolean active;

    public boolean F() {
        return active;
    }

    public void N(boolean active) {
        this.active = active;
    }
}
