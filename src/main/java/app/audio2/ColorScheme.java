package app.audio2;

/**
 * A base colour scheme of the sharing UI (Palette.darkScheme, Palette.lightScheme): nine colours
 * and two blend weights that ThemeStyle.createTheme derives its ColorSet from. The order of the
 * nine follows Palette's values: the first is the contrasting accent (white in the dark scheme,
 * near-black in the light one), the second the background, the third the card (both match the
 * tints createTheme blends from accent over background); the last is the one chromatic colour,
 * the highlight.
 */
public final class ColorScheme {
    public final int accent;
    public final int background;
    public final int card;
    public final int hint;
    public final int accentVariant;
    public final int secondary;
    public final int surface;
    public final int divider;
    public final int highlight;
    /** Weight of the highlight in the text colour. */
    public final float text;
    /** Weight of the highlight in the muted text colour. */
    public final float textMuted;

    public ColorScheme(int accent, int background, int card, int hint, int accentVariant, int secondary,
                       int surface, int divider, int highlight, float text, float textMuted) {
        this.accent = accent;
        this.background = background;
        this.card = card;
        this.hint = hint;
        this.accentVariant = accentVariant;
        this.secondary = secondary;
        this.surface = surface;
        this.divider = divider;
        this.highlight = highlight;
        this.text = text;
        this.textMuted = textMuted;
    }
}
