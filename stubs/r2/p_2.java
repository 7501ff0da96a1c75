// Stand-in for media3's DefaultTrackSelector.VideoTrackInfo, under the name its callers use.
package r2;

public final class p_2 {
    public final int rendererIndex;
    public final v1.p0_2 group;
    public final int trackIndex;
    public final j_2 parameters;
    public final int formatSupport;
    public final int mixedMimeTypeSupport;
    public final boolean isWithinMaxConstraints;

    /**
     * Only stores its arguments, whereas media3's constructor also derives the video track's
     * constraint checks and ranking values.
     */
    public p_2(int rendererIndex, v1.p0_2 group, int trackIndex, j_2 parameters, int formatSupport,
            int mixedMimeTypeSupport, boolean isWithinMaxConstraints) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.mixedMimeTypeSupport = mixedMimeTypeSupport;
        this.isWithinMaxConstraints = isWithinMaxConstraints;
    }
}
