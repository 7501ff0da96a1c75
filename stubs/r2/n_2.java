// Stand-in for media3's DefaultTrackSelector.TrackInfo.Factory, under the name its callers use: g = create.
package r2;

public interface n_2 {
    com.google.common.collect.ImmutableList<?> g(int rendererIndex, v1.p0_2 group, int[] formatSupport);
}
