// Stand-in for media3's DefaultTrackSelector.TextTrackInfo, under the name its callers use.
package r2;

public final class m_2 {
    public final int rendererIndex;
    public final v1.p0_2 group;
    public final int trackIndex;
    public final j_2 parameters;
    public final int formatSupport;
    public final String selectedAudioLanguage;

    /**
     * Only stores its arguments, whereas media3's constructor also derives the text track's
     * selection scores.
     */
    public m_2(int rendererIndex, v1.p0_2 group, int trackIndex, j_2 parameters, int formatSupport,
            String selectedAudioLanguage) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.selectedAudioLanguage = selectedAudioLanguage;
    }
}
