// Stand-in for media3's androidx.media3.exoplayer.drm.DrmSessionEventListener, under the name its callers use
// (all its callbacks have default bodies, so none is declared).
package h2;

public interface g_2 {
}
