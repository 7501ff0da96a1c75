package app.audio2;

/**
 * A base colour scheme of the sharing UI (Palette.lightScheme, Palette.darkScheme): nine colours
 * and two blend weights that ThemeStyle.createTheme derives its ColorSet from. The order is the one
 * Palette's values follow: background, the ink (accent) that text and tints are drawn in, a strong
 * and a mid ink grey, then surface, card, divider and hint, which are the ink over the background
 * at the weights createTheme blends with when a seed colour is set (about 5, 11-15, 8 and 19 %),
 * and last the one chromatic colour, the highlight.
 */
public final class ColorScheme {
    public final int background;
    public final int accent;
    public final int accentVariant;
    public final int secondary;
    public final int surface;
    public final int card;
    public final int divider;
    public final int hint;
    public final int highlight;
    /** Weight of the highlight over the background in the highlight tint. */
    public final float text;
    /** Weight of the highlight over the background in the fainter tint. */
    public final float textMuted;

    public ColorScheme(int background, int accent, int accentVariant, int secondary, int surface, int card,
                       int divider, int hint, int highlight, float text, float textMuted) {
        this.background = background;
        this.accent = accent;
        this.accentVariant = accentVariant;
        this.secondary = secondary;
        this.surface = surface;
        this.card = card;
        this.divider = divider;
        this.hint = hint;
        this.highlight = highlight;
        this.text = text;
        this.textMuted = textMuted;
    }
}
